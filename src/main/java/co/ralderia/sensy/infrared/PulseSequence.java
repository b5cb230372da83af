package co.ralderia.sensy.infrared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alternating marks (type 0) and spaces (type 1). mark and space always merge a pulse into an
 * adjacent one of the same type, and length holds the total duration of all pulses.
 */
public final class PulseSequence {
	public static final class Pulse {
		public static final int TYPE_ON = 0, TYPE_OFF = 1;
		public final int type;
		public final int length;
		public Pulse(int type, int length) {
			this.type = type;
			this.length = length;
		}
	}
    private ArrayList<Pulse> sequence;
	private int length;
	public PulseSequence() {
		this.sequence = new ArrayList<Pulse>();
		this.length = 0;
	}

	private PulseSequence(PulseSequence toClone) {
		this.sequence = new ArrayList<Pulse>(toClone.sequence);
		this.length = toClone.length;
	}
	
	/**
	 * Concatenates sequences and merges the pulses at a join when both sides have the same type.
	 * For example, space 500 followed by space 300 becomes space 800. The list and every sequence
	 * in it must be non-empty. The first sequence is copied, and the rest are only read.
	 */
	public static PulseSequence flatten(List<PulseSequence> sequences) {
		PulseSequence flattened = new PulseSequence(sequences.get(0));
		int last_type = flattened.sequence.get(flattened.sequence.size() - 1).type;
		for(int i = 1; i  < sequences.size(); i++) {
			PulseSequence cur_sequence = sequences.get(i);
			if(cur_sequence.sequence.get(0).type == last_type) {
				Pulse previous_end = flattened.sequence.get(flattened.sequence.size() - 1);
				Pulse next_start = cur_sequence.sequence.get(0); 
				Pulse combined_pulse = new Pulse(last_type, previous_end.length + next_start.length);
				flattened.sequence.set(flattened.sequence.size() - 1, combined_pulse);
				if(cur_sequence.sequence.size() > 1) {
					List<Pulse> new_pulses = cur_sequence.sequence.subList(1, cur_sequence.sequence.size());
					flattened.sequence.addAll(new_pulses);
				}
				
			} else {
				flattened.sequence.addAll(cur_sequence.sequence);
			}
			
			// Adds the full length even when the boundary pulses merge, because merging keeps the
			// sum.
			flattened.length += cur_sequence.length;
			last_type = flattened.sequence.get(flattened.sequence.size() - 1).type;
		}
		
		flattened.optimize();
		return flattened;
	}
	
	/**
	 * Extract the (stripped) sequence into an array. The values in the
	 * array alternate between mark, space mark, space ... and so on.
	 * 
	 * @return value array
	 */
	public final int[] extract() {
		// Returns lengths from the first mark to the last mark. For example, [space 10, mark 5,
		// space 3, mark 7, space 9] gives [5, 3, 7].
		int size = sequence.size();
		if(size == 0) return new int[0];
		
		Pulse first = sequence.get(0);

		// A single space would make size_offset -2 and a negative array size, so it returns empty
		// here. A single mark gives its one length.
		if(size == 1) {
			if(first.type == Pulse.TYPE_OFF) return new int[0];
		}
		
		int size_offset = 0;
		int offset = 0;
		if(first.type == Pulse.TYPE_OFF) {
			offset = 1;
			size_offset--;
		}
		
		final Pulse last = sequence.get(sequence.size() - 1);
		if(last.type == Pulse.TYPE_OFF) {
			size_offset--;
		}
		
		int[] values = new int[size + size_offset];
		for(int i = 0; i < values.length; i++) {
			values[i] = sequence.get(i + offset).length;
		}
		return values;
	}
	
	/**
	 * Gets the sequence of marks/spaces that this sequence is composed of.
	 * @return immutable sequence of pulses
	 */
	public final List<Pulse> getSequence() {
		return Collections.unmodifiableList(sequence);
	}

	/**
	 * Adds a mark to the sequence
	 * 
	 * @param length mark duration
	 */
	public final PulseSequence mark(int length) {
		
		if(sequence.size() == 0) sequence.add(new Pulse(Pulse.TYPE_ON, length));
		else {
			Pulse last = sequence.get(sequence.size() - 1);
			if(last.type == Pulse.TYPE_ON) {
				sequence.set(sequence.size() - 1, new Pulse(Pulse.TYPE_ON, last.length + length));
			} else {
				sequence.add(new Pulse(Pulse.TYPE_ON, length));
			}
		}
		
		this.length += length;
		
		return this;
	}
	
	/**
	 * Adds a mark and space to the sequence.
	 */
	public final PulseSequence markAndSpace(int mark, int space) {
		mark(mark);
		space(space);
		return this;
	}
	
	/**
	 * Optimizes the sequence by removing leading and trailing spaces if any.
	 */
	protected final void optimize() {
		// Throws on an empty sequence, and also when the sequence holds only one space.
		Pulse first = sequence.get(0);
		if(first.type == Pulse.TYPE_OFF) {
			sequence.remove(0);
			this.length -= first.length;
		}
	
		Pulse last = sequence.get(sequence.size() - 1);
		if(last.type == Pulse.TYPE_OFF) {
			sequence.remove(sequence.size() - 1);
			this.length -= last.length;
		}
	}
	
	/**
	 * Returns the total duration, not the number of pulses.
	 */
	public final int size() {
		return this.length;
	}
		
	/**
	 * Adds a space to the sequence
	 * 
	 * @param length space duration
	 */
	public final PulseSequence space(int length) {
		if(sequence.size() == 0) sequence.add(new Pulse(Pulse.TYPE_OFF, length));
		else {
			Pulse last = sequence.get(sequence.size() - 1);
			if(last.type == Pulse.TYPE_OFF) {
				sequence.set(sequence.size() - 1, new Pulse(Pulse.TYPE_OFF, last.length + length));
			} else {
				sequence.add(new Pulse(Pulse.TYPE_OFF, length));
			}
		}
		
		this.length += length;
		
		return this;
	}
	
	/**
	 * Adds a space and mark to the sequence.
	 * 
	 * @return this
	 */
	public final PulseSequence spaceAndMark(int space, int mark) {
		space(space);
		mark(mark);
		return this;
	}
}
