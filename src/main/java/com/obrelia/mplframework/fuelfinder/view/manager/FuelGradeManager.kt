/*
 * Builds fuel-grade filter models from three parallel lists held by FirstFuelApplication, manages
 * their selected flags, and styles the TextView that summarises the filter. getFuelGradeList
 * builds a brand-new list on every call, and getFuelGrade and getSelectedFuelGradeList call it
 * repeatedly. Selection flags therefore live only on whichever list instance a caller keeps. The
 * two text setters differ only in styling, and both hide the recycler view and its container.
 */
package com.obrelia.mplframework.fuelfinder.view.manager

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrelia.mpl.FirstFuelApplication
import com.obrelia.mplframework.model.fuelfinder.ServicesFacilitiesFilterModel

object FuelGradeManager {
    /**
     * Compares filter case-insensitively with each category and returns the first match, marked
     * selected. It returns null when nothing matches or no grades exist. The model comes from a
     * freshly built list, so marking it changes no list the caller already holds.
     */
    fun getFuelGrade(filter: String?): ServicesFacilitiesFilterModel? {
        val supremeFilterModel: ServicesFacilitiesFilterModel?

        if (getFuelGradeList() != null && getFuelGradeList().isNotEmpty()) {
            for (servicesFacilitiesFilterModel in getFuelGradeList()) {
                if (servicesFacilitiesFilterModel.servicesFilterCategory.equals(filter, ignoreCase = true)) {
                    supremeFilterModel = servicesFacilitiesFilterModel
                    supremeFilterModel.setIsSelected(true)
                    return supremeFilterModel
                }
            }
        }

        return null
    }

    /**
     * Pairs the i-th key with the i-th value and icon. The value and icon lists must be at least
     * as long as the key list, and a null icon list throws once any key exists. The result is an
     * empty list when keys or values are null or empty.
     */
    fun getFuelGradeList(): List<ServicesFacilitiesFilterModel> {
        val fuelList =
            ArrayList<ServicesFacilitiesFilterModel>()

        val appGlobalInfo: FirstFuelApplication = FirstFuelApplication.getInstance()

        val supremeFilterList: List<String?>? = appGlobalInfo.getFuelFilterKeys()
        val supremeFilterValue: List<String?>? = appGlobalInfo.getFuelFilterValues()
        val supremeFilterIcon: List<String?>? = appGlobalInfo.getPremiumFilterIconList()

        if (supremeFilterList != null && !supremeFilterList.isEmpty() && supremeFilterValue != null &&
                !supremeFilterValue.isEmpty()
        ) {
            for (i in supremeFilterList.indices) {
                val fuelGrade =
                    ServicesFacilitiesFilterModel()
                fuelGrade.servicesFilterCategory = supremeFilterList[i]
                fuelGrade.setServicesFilterKey(supremeFilterValue[i])
                fuelGrade.setServicesFilterIcon(supremeFilterIcon!![i])
                fuelList.add(fuelGrade)
            }
        }

        return fuelList
    }

    /**
     * Marks the positions of the passed list whose category in a fresh grade list equals filter.
     * Example: with keys [A, B] and filter "b", fuelList[1] is marked. This assumes fuelList
     * follows the same order and is at least as long. It returns the same list instance, and
     * existing marks are kept.
     */
    fun getSelectedFuelGradeList(
        filter: String?, fuelList: List<ServicesFacilitiesFilterModel>
    ): List<ServicesFacilitiesFilterModel> {
        if (getFuelGradeList() != null && getFuelGradeList().isNotEmpty()) {
            for (i in getFuelGradeList().indices) {
                if (getFuelGradeList()[i].servicesFilterCategory.equals(filter, ignoreCase = true)) {
                    fuelList[i].setIsSelected(true)
                }
            }
        }

        return fuelList
    }

    /**
     * Clears the selected flag on every model in place, leaving list order unchanged.
     */
    fun resetFuelGrade(resetFuelGradeList: List<ServicesFacilitiesFilterModel>) {
        for (servicesFacilitiesFilterModel in resetFuelGradeList) {
            servicesFacilitiesFilterModel.setIsSelected(false)
        }

    }


    /**
     * Applies a normal-style span over the whole text and hides both the recycler view and its
     * container.
     */
    fun setFuelGradeDefaultText(
        servicesFacilities: String, supremeFilterTV: TextView, supremeFilterRV: RecyclerView,
        supremeFilterRVLayout: ViewGroup
    ) {
        val supremeFiltersSpanStr = SpannableStringBuilder(servicesFacilities)
        supremeFiltersSpanStr.setSpan(
            StyleSpan(Typeface.NORMAL),
            0,
            servicesFacilities.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        supremeFilterTV.text = supremeFiltersSpanStr

        supremeFilterRVLayout.visibility = View.GONE
        supremeFilterRV.visibility = View.GONE
    }

    /**
     * Makes the same visibility change as setFuelGradeDefaultText, but bolds the whole text, loads
     * the semibold font from assets on each call and sets black text colour.
     */
    fun setFuelGradeText(
        servicesFacilities: String,
        supremeFilterTV: TextView,
        supremeFilterRV: RecyclerView,
        supremeFilterRVLayout: ViewGroup
    ) {
        val supremeFiltersSpanStr = SpannableStringBuilder(servicesFacilities)
        supremeFiltersSpanStr.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            servicesFacilities.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        supremeFilterTV.text = supremeFiltersSpanStr
        supremeFilterTV.setTypeface(
            Typeface.createFromAsset(
                FirstFuelApplication.getInstance().assets,
                "fonts/EMprint-Semibold.ttf"
            ), Typeface.BOLD
        )
        supremeFilterTV.setTextColor(Color.BLACK)

        supremeFilterRVLayout.visibility = View.GONE
        supremeFilterRV.visibility = View.GONE
    }
}
