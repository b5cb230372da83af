package co.ralderia.sensy.infrared;

public final class Gap implements IBurst {
    public final int frequency;
    public final int length;
    private PulseSequence pulseSequence;

    public Gap(int frequency, int length) {
        this.frequency = frequency;
        this.length = length;
        pulseSequence = new PulseSequence();
        // length * frequency is multiplied before dividing by 1000: 10 ms at 38500 Hz gives 385
        // cycles, and frequencies below 1000 Hz still give their share.
        pulseSequence.space ((int) ((long) length * frequency / 1000));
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
