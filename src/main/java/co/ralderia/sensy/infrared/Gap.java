package co.ralderia.sensy.infrared;

public final class Gap implements IBurst {
    public final int frequency;
    public final int length;
    private PulseSequence pulseSequence;

    public Gap(int frequency, int length) {
        this.frequency = frequency;
        this.length = length;
        pulseSequence = new PulseSequence();
        // frequency/1000 is integer division done first: 10 ms at 38500 Hz gives 38 × 10 = 380
        // cycles. Any frequency below 1000 Hz gives zero.
        pulseSequence.space ((length * (frequency/1000)));
    }
    @Override
    public final int getLength() {
        return pulseSequence.size();
    }

    @Override
    public final PulseSequence getPulseSequence() {
        return pulseSequence;
    }
}
