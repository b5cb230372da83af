/*
 * Turns a protocol type, a data word and a bit length into one IR burst. The constructor chooses
 * the protocol encoder by type and stores the encoder's pulse sequence and FREQUENCY. It throws
 * for any type it does not handle. The static helpers report a carrier frequency and validity for
 * a type number without encoding anything. The burst's reported length is the pulse count of the
 * encoded sequence.
 */
package co.ralderia.sensy.infrared;

import co.ralderia.sensy.infrared.protocol.JVC;
import co.ralderia.sensy.infrared.protocol.KONKA;
import co.ralderia.sensy.infrared.protocol.MCE;
import co.ralderia.sensy.infrared.protocol.MITSUBISHI;
import co.ralderia.sensy.infrared.protocol.NEC;
import co.ralderia.sensy.infrared.protocol.NEC_SHORT;
import co.ralderia.sensy.infrared.protocol.PANASONIC;
import co.ralderia.sensy.infrared.protocol.RC5;
import co.ralderia.sensy.infrared.protocol.RC5_38;
import co.ralderia.sensy.infrared.protocol.RC5_57;
import co.ralderia.sensy.infrared.protocol.RC6;
import co.ralderia.sensy.infrared.protocol.RCA;
import co.ralderia.sensy.infrared.protocol.RCA_38;
import co.ralderia.sensy.infrared.protocol.RCMM;
import co.ralderia.sensy.infrared.protocol.SHARP;
import co.ralderia.sensy.infrared.protocol.SONY;
import co.ralderia.sensy.infrared.protocol.XIAOMI;
import co.ralderia.sensy.infrared.protocol.XMP1;

public final class Code implements IBurst
{
	/**
	 * Protocol ids run from 0 to 17; isKnownProtocol, getFrequency and the constructor all switch
	 * on these values.
	 */
	public static final int TYPE_NEC = 0, TYPE_RC5 = 1, TYPE_RC6 = 2, TYPE_RCMM = 3, TYPE_XMP1 = 4, TYPE_RC5_57 = 5, TYPE_NEC_SHORT = 6, TYPE_SONY = 7,
			TYPE_PANASONIC = 8, TYPE_JVC = 9, TYPE_RC5_38 = 10, TYPE_SHARP = 11, TYPE_RCA_38 = 12, TYPE_RCA = 13, TYPE_MITSUBISHI = 14, TYPE_KONKA = 15,
			TYPE_XIAOMI = 16, TYPE_MCE = 17;
	
	/**
	 * Looks up a frequency from its own table, not from the encoder FREQUENCY constants the
	 * constructor stores; update both when adding a protocol.
	 */
	public static int getFrequency(int protocol)
	{
		// For example, TYPE_SONY gives 40000, TYPE_RCA gives 57000 and an unknown id such as 18
		// falls through to -1.
		switch(protocol)
		{
		case TYPE_NEC:
		case TYPE_XMP1:
		case TYPE_NEC_SHORT:
		case TYPE_JVC:
		case TYPE_RC5_38:
		case TYPE_SHARP:
		case TYPE_RCA_38:
		case TYPE_MITSUBISHI:
		case TYPE_KONKA:
		case TYPE_XIAOMI:
		{
			return 38000;
		}
		
		case TYPE_RC5:
		case TYPE_RC6:
		{
			return 36000;
		}
		
		case TYPE_RCMM:
		{
			return 36000;
		}
		
		case TYPE_RC5_57:
		case TYPE_RCA:
		{
			return 57000;
		}
		
		case TYPE_SONY:
		{
			return 40000;
		}
		
		case TYPE_PANASONIC:
		{
			return 37000;
		}
		
		case TYPE_MCE:
		{
			return 36000;
		}
		
		}
		
		// -1 marks an id that no case matches.
		return -1;
	}
	
	/**
	 * Returns true for exactly the 18 ids from 0 to 17, the same set the constructor accepts
	 * without throwing.
	 */
	public static boolean isKnownProtocol(int protocol)
	{
		switch(protocol)
		{
		case 	TYPE_NEC:
		case 	TYPE_RC5:
		case 	TYPE_RC6:
		case 	TYPE_RCMM:
		case 	TYPE_XMP1:
		case 	TYPE_RC5_57:
		case 	TYPE_NEC_SHORT:
		case 	TYPE_SONY:
		case 	TYPE_PANASONIC:
		case 	TYPE_JVC:
		case 	TYPE_RC5_38:
		case 	TYPE_SHARP:
		case 	TYPE_RCA_38:
		case 	TYPE_RCA:
		case 	TYPE_MITSUBISHI:
		case 	TYPE_KONKA:
		case 	TYPE_XIAOMI:
		case 	TYPE_MCE:
			return true;
			
		default:
			return false;
		}
	}

	public final int type;
	
	/**
	 * Raw payload passed to the chosen encoder along with length.
	 */
	public final long data;
	
	/**
	 * Bit count given to the encoder; this differs from getLength(), which counts encoded pulses.
	 */
	public final int length;

	
	@Override
	public final int getLength()
	{
		// Pulse count of the encoded sequence, which BurstSequence adds to its running total.
		return pulseSequence.size();
	}

	@Override
	public final PulseSequence getPulseSequence()
	{
		return pulseSequence;
	}
	
	/**
	 * Set once in the constructor by the protocol encoder.
	 */
	private PulseSequence pulseSequence;
	
	/**
	 * Final, so every constructor branch must assign it; the default branch throws instead.
	 */
	public final int frequency;
	
	public Code(int type, long data, int length)
	{
		this.type = type;
		this.data = data;
		this.length = length;
		
		// Each case encodes with one protocol class and takes its FREQUENCY, so type, encoder and
		// frequency always match.
		switch(this.type)
		{
		case TYPE_RC5:
			
			this.pulseSequence = RC5.encode(this.data, this.length);
			this.frequency = RC5.FREQUENCY;
			break;
			
		case TYPE_RCA:
			
			this.pulseSequence = RCA.encode(this.data, this.length);
			this.frequency = RCA.FREQUENCY;
			break;
			
		case TYPE_RCA_38:
			
			this.pulseSequence = RCA_38.encode(this.data, this.length);
			this.frequency = RCA_38.FREQUENCY;
			break;
			
		case TYPE_RCMM:
			
			this.pulseSequence = RCMM.encode(this.data, this.length);
			this.frequency = RCMM.FREQUENCY;
			break;
			
		case TYPE_RC5_57:
			
			this.pulseSequence = RC5_57.encode(this.data, this.length);
			this.frequency = RC5_57.FREQUENCY;
			break;
			
		case TYPE_RC5_38:
			
			this.pulseSequence = RC5_38.encode(this.data, this.length);
			this.frequency = RC5_38.FREQUENCY;
			break;
			
		case TYPE_RC6:
			
			this.pulseSequence = RC6.encode(this.data, this.length);
			this.frequency = RC6.FREQUENCY;
			break;
			
		case TYPE_SHARP:
			
			this.pulseSequence = SHARP.encode(this.data, this.length);
			this.frequency = SHARP.FREQUENCY;
			break;
			
		case TYPE_XMP1:
			
			this.pulseSequence = XMP1.encode(this.data, this.length);
			this.frequency = XMP1.FREQUENCY;
			break;
			
		case TYPE_NEC:
			
			this.pulseSequence = NEC.encode(this.data, this.length);
			this.frequency = NEC.FREQUENCY;
			break;
			
		case TYPE_NEC_SHORT:

			this.pulseSequence = NEC_SHORT.encode(this.data, this.length);
			this.frequency = NEC_SHORT.FREQUENCY;
			break;
			
		case TYPE_SONY:
			
			this.pulseSequence = SONY.encode(this.data, this.length);
			this.frequency = SONY.FREQUENCY;
			break;
			
		case TYPE_PANASONIC:
			
			this.pulseSequence = PANASONIC.encode(this.data, this.length); 
			this.frequency = PANASONIC.FREQUENCY;
			break;
			
		case TYPE_JVC:
			
			this.pulseSequence = JVC.encode(this.data, this.length); 
			this.frequency = JVC.FREQUENCY;
			break;
		
		case TYPE_MITSUBISHI:

			this.pulseSequence = MITSUBISHI.encode(this.data, this.length);
			this.frequency = MITSUBISHI.FREQUENCY;
			break;
			
		case TYPE_KONKA:
			
			this.pulseSequence = KONKA.encode(this.data,  this.length);
			this.frequency = KONKA.FREQUENCY;
			break;

		case TYPE_XIAOMI:
			this.pulseSequence = XIAOMI.encode(this.data,  this.length);
			this.frequency = XIAOMI.FREQUENCY;
			break;

		case TYPE_MCE:
			this.pulseSequence = MCE.encode(this.data,  this.length);
			this.frequency = MCE.FREQUENCY;
			break;

		// An unlisted type such as 18 throws IllegalArgumentException here, so no Code exists for
		// it.
		default:
			throw new IllegalArgumentException("Unknown Protocol.");			
		}
	}
}
