/*
 * Fragment that reads an optional serializable hold from its arguments in onCreate, inflates a
 * fixed layout and empties its view cache when the view is destroyed.
 */
package com.solbetia.xcfd.ui.fragment.kt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solbetia.xcfd.R
import com.solbetia.xcfd.model.WildDogDataModel
import com.solbetia.xcfd.ui.fragment.ExtendBaseFragment
import java.util.HashMap

class SimpleDelegateFragment : ExtendBaseFragment() {
    /**
     * Stays null when there are no arguments or no value under KEY_HOLD.
     */
    private var hold: WildDogDataModel.Holds? = null

    companion object {
        private const val KEY_HOLD: String = "KEY_HOLD"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            hold = it.getSerializable(KEY_HOLD) as WildDogDataModel.Holds?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_simple_delegate, container, false)

    /**
     * Null until something fills it, so clearing it then does nothing.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views belonging to the destroyed view hierarchy.
        clearViewCache()
    }

}
