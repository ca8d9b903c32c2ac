/*
 * Orders station entries by ascending distance; both arguments must be non-null, otherwise the !!
 * throws.
 */
package com.obrelia.mplframework.fuelfinder.view.fragments

import com.obrelia.mplframework.fuelfinder.model.StationList

object DistanceComparator : (StationList?, StationList?) -> Int {
    override fun invoke(first: StationList?, second: StationList?): Int {
        return first!!.distance.compareTo(second!!.distance)
    }
}
