/*
 * Tints one drawable according to its state with a multiply color filter: selectionColor while the
 * state set holds pressed or selected, unSelectionColor otherwise. The same drawable is registered
 * for both the selected and the default state, so only the filter differs between states.
 */
package com.velsatro.vmobile.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ColorFilteredStateDrawable extends StateListDrawable{
    private int selectionColor, unSelectionColor;

    public ColorFilteredStateDrawable(Drawable myDrawable, int selectionColor, int unSelectionColor)
    {
    	this.selectionColor = selectionColor;
    	this.unSelectionColor = unSelectionColor;
        addState(new int[] { android.R.attr.state_selected }, myDrawable);
        addState(new int[] { }, myDrawable);
    }
    
    @Override
    protected boolean onStateChange(int[] states) {
    	// Pressed counts as active even though no pressed state was added.
    	boolean stateful = false;
        for (int state : states) {
          if (state == android.R.attr.state_pressed ||
              state == android.R.attr.state_selected) {
              stateful = true;
          }
        }
        if (stateful) {
        	super.setColorFilter(this.selectionColor, PorterDuff.Mode.MULTIPLY);
        } else {
        	super.setColorFilter(this.unSelectionColor, PorterDuff.Mode.MULTIPLY);
        }
        return super.onStateChange(states);
    }

    /**
     * Reporting stateful at all times makes views pass their state changes in, which is what
     * triggers onStateChange.
     */
    @Override
    public boolean isStateful() {
      return true;
    }
}
