/*
 * Gathers IBurst items in order while keeping a running total of their lengths. freeze() makes
 * later add calls throw. optimize() builds a new sequence in which each run of gaps becomes one
 * gap. writeTo() emits one pulse sequence per burst.
 */
package co.ralderia.sensy.infrared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BurstSequence {
	private ArrayList<IBurst> bursts;
	private boolean frozen = false;
	/**
	 * Sum of getLength() over all bursts, which size() returns; this is a pulse total, not the
	 * number of bursts.
	 */
	private int length;

	
	public BurstSequence()
	{
		this.bursts = new ArrayList<IBurst>();
		this.length = 0;
	}
	
	public BurstSequence(List<IBurst> bursts)
	{
		// Copies the given list, then totals the lengths of its bursts.
		this.bursts = new ArrayList<IBurst>(bursts);
		this.length = 0;
		
		for(IBurst b: bursts)
		{
			this.length += b.getLength();
		}
	}
	
	public final void add(BurstSequence sequence)
	{
		if(frozen)
		{
			// freeze is one-way: no method clears the flag.
			throw new IllegalStateException("Burst Sequence is frozen");
		}
		
		for(IBurst b: sequence.bursts)
		{
			bursts.add(b);
		}
		
		// Adds the other sequence's cached total instead of summing its bursts again.
		length += sequence.length;
	}
	
	public final void add(IBurst burst)
	{
		if(frozen)
		{
			throw new IllegalStateException("Burst Sequence is frozen");
		}
		
		bursts.add(burst);
		length += burst.getLength();
	}
	
	@Override
	public final BurstSequence clone()
	{
		// The copy gets its own list but a fresh frozen flag of false, so a clone of a frozen
		// sequence can still be edited.
		BurstSequence created = new BurstSequence();
		
		created.bursts = new ArrayList<IBurst>(this.bursts);
		created.length = this.length;
		
		return created;
	}
	
	public final void freeze()
	{
		frozen = true;
	}
	
	public final List<IBurst> getBursts()
	{
		// Read-only view over the live list; later adds show through it.
		return Collections.unmodifiableList(this.bursts);
	}
	
	// Merges consecutive gaps into a single gap
	public final BurstSequence optimize()
	{
		BurstSequence sequence = new BurstSequence();
		
		// Holds the length summed over the current run of gaps; freq keeps the last gap's
		// frequency.
		int length = 0;
		int freq = 0;
		boolean hasGap = false;
		
		for(IBurst burst: this.bursts)
		{
			// Code and CustomCode pass through unchanged, and any pending gap run is written
			// before them. For example, Gap(38000,10), Gap(38000,20), Code gives Gap(38000,30),
			// Code.
			if(burst instanceof Code || burst instanceof CustomCode)
			{
				if(hasGap)
				{
					sequence.add(new Gap(freq, length));
					length = 0;
					freq = 0;
					hasGap = false;
				}
				
				sequence.add(burst);
			}
			else
			{
				hasGap = true;
				// Any burst that is neither Code nor CustomCode is cast to Gap.
				length+= ((Gap)burst).length;
				freq = ((Gap)burst).frequency;
			}
		}
		
		// Writes out a gap run that ends the sequence, since no code follows to trigger the write.
		if(hasGap)
		{
			sequence.add(new Gap(freq, length));
		}
		
		// A new unfrozen sequence is returned, and this one is left unchanged.
		return sequence;
	}
	
	public final int size()
	{
		return this.length;
	}
	
	public final void writeTo(List<PulseSequence> pulseSequences)
	{
		for(IBurst burst: this.bursts)
		{
			pulseSequences.add(burst.getPulseSequence());
		}
	}
}
