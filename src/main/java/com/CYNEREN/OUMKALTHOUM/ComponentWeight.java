/*
 * An immutable value pairing a component name with a time and a float weight. equals and hashCode
 * both use all three fields, and compare the weight by its raw bits, so equal instances hash alike
 * and can serve as keys.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ComponentWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * unflattenFromString returns null for a string it cannot parse, so component may be null.
     * hashCode and equals both handle that.
     */
    public ComponentWeight(String component, long time, float weight) {
        this(ComponentName.unflattenFromString(component), time, weight);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(this.component);
        builder.append("; time:").append(this.time);
        // new BigDecimal(double) prints the exact binary value of the float widened to double. For
        // example, 0.1f appears as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal((double) this.weight));
        builder.append("]");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        int component_hash = this.component == null ? 0 : this.component.hashCode();
        // The fields are folded in the order component, time, weight, with multiplier 31. A null
        // component adds 0, and time's high and low 32 bits are XORed into one int.
        return ((((component_hash + 31) * 31) + ((int) (this.time ^ (this.time >>> 32)))) * 31) + Float.floatToIntBits(this.weight);
    }

    @Override
    public boolean equals(Object obj) {
        boolean compVal;
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ComponentWeight other = (ComponentWeight) obj;
        if (this.component == null) {
            if (other.component != null) {
                return false;
            }
        } else if (!this.component.equals(other.component)) {
            return false;
        }
        if (this.time != other.time) {
            compVal = false;
        } else {
            compVal = true;
        }
        // floatToIntBits makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike ==. This keeps
        // equals consistent with hashCode.
        if (compVal && Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return compVal;
    }
}
