/*
 * Bit cursor over a BitString shared by JITEngine's emits and moves; every move clamps the
 * position to 0..length, and take reads one slice whose width the engine sets from the active
 * table.
 */
package co.ralderia.sensy.infrared.jit;

final class Register {
    private int length = 0;
    private BitString bits;
    private int current = 0;
    private int slice = 1;

    public Register(BitString bits) {
        this.bits = bits;
        length = bits.getLength();
    }

    public final void advance() {
        setPosition(current + slice);
    }

    public final void advance(int size) {
        setPosition(current + size);
    }

    public final boolean done() {
        return current >= length;
    }

    public final void retreat() {
        setPosition(current - slice);
    }

    public final void retreat(int size) {
        setPosition(current - size);
    }

    public final void setPosition(int value) {
        current = value;
        current = Math.min(Math.max(current, 0), length);
    }

    public final void setSliceSize(int size) {
        slice = size;
    }

    /**
     * Near the end the slice is cut short: length 10, position 8, slice 4 reads bits 8 and 9 only.
     */
    public final int take() {
        int cur = current;
        advance();
        return bits.take(cur, current);
    }
}
