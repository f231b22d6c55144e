// Stand-in for the ToggleButtonLayout library: one toggle, known by its view id.
package com.savvyapps.togglebuttonlayout;

public class Toggle {
    private final int id;

    public Toggle(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
