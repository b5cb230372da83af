/*
 * Contract for one burst: its pulse sequence and that sequence's length.
 */
package co.ralderia.sensy.infrared;

public interface IBurst {
    int getLength();
    PulseSequence getPulseSequence();
}
