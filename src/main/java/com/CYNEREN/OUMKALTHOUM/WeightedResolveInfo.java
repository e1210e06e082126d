/*
 * Pairs a ResolveInfo with a mutable float weight, so that lists of them sort heaviest first;
 * equals and hashCode look at the weight alone, not at the owner or the ResolveInfo.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
	final ChooserModel owner;
	public final ResolveInfo resolveInfo;
	public float weight;

	public WeightedResolveInfo(ChooserModel owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	// Orders by descending weight
	@Override
	public final int compareTo(Object another) {
		final WeightedResolveInfo otherWeightedResolveInfo = (WeightedResolveInfo) another;
		// Subtracts raw IEEE bit patterns, which rise with the value for non-negative floats. For
		// example, weight 1.0 against another of 2.0 gives a positive result, so 2.0 sorts first.
		return (Float.floatToIntBits(otherWeightedResolveInfo.weight) - Float.floatToIntBits(weight));
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		
		final WeightedResolveInfo other = (WeightedResolveInfo) object;
		
		// Comparing bit patterns treats NaN as equal to itself and 0.0 as unequal to -0.0, as
		// Float.equals does.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		
		return true;
	}

	@Override
	public final int hashCode() {
		// Consistent with equals: weight 0.0f has bits 0 and hashes to 31.
		return 31 + Float.floatToIntBits(weight);
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
