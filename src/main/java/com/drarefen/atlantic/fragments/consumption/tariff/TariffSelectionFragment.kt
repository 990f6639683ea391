/*
 * Lists the consumption types for which ConsoSoapManager.hasConso returns true and opens the
 * tariff screen of the one the user taps. onActivityCreated builds that list, hands it to
 * TariffSelectionAdapter and routes the adapter's click callback to TariffHelper.navigateToTariff.
 */
package com.drarefen.atlantic.fragments.consumption.tariff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.model.output.ConsumptionType

class TariffSelectionFragment: DefaultFragment() {

    companion object {
        const val TAG = "TariffSelectionFragment"
    }

    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tariff_selection, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(context)

        /* init menu selection */
        val hasElectricity = ConsoSoapManager.hasConso(ConsumptionType.Electricity)
        val hasGas = ConsoSoapManager.hasConso(ConsumptionType.Gas)
        val hasOil = ConsoSoapManager.hasConso(ConsumptionType.Oil)
        // The order is fixed at electricity, gas, then oil, and each type is added only when
        // present. When none is present, the list and the screen stay empty.
        val consumptionList = mutableListOf<ConsumptionType>()
        if (hasElectricity)
            consumptionList.add(ConsumptionType.Electricity)
        if (hasGas)
            consumptionList.add(ConsumptionType.Gas)
        if (hasOil)
            consumptionList.add(ConsumptionType.Oil)

        recyclerView.adapter = TariffSelectionAdapter(consumptionList, object : TariffSelectionAdapter.Listener {
            override fun onTariffItemClick(type: ConsumptionType) {
                // The host must be a DefaultActivity for this cast. fromSelection true tells the
                // helper that the navigation starts from this list.
                TariffHelper.navigateToTariff(activity as DefaultActivity, type, fromSelection = true)
            }
        })
    }

}
