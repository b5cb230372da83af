package com.elvora.control;

/** One state of an air conditioner function: its text (a), its kind (c, a StateFormatter.StateKind) and its value (d). */
public class AirConState {
    public String a;
    public int c;
    public int d;
}
