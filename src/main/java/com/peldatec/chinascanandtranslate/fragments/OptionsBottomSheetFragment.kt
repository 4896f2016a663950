/*
 * Shows a bottom sheet with two rows and reports which one was tapped, as SUGGESTION or BUG, to
 * mListener before dismissing itself. The host sets the listener after construction, and onDetach
 * clears it. It is a plain field, so a sheet the system recreates has no listener, and a tap then
 * only dismisses.
 */
package com.peldatec.chinascanandtranslate.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.peldatec.chinascanandtranslate.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class OptionsBottomSheetFragment : BottomSheetDialogFragment() {

	var mListener: ((Types) -> Unit)? = null

	enum class Types {
		SUGGESTION,
		BUG
	}

	companion object {

		@JvmStatic
		fun newInstance(bundle: Bundle) = OptionsBottomSheetFragment().apply { arguments = bundle }

	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.settings_suggestion_bottom_sheet, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<AppCompatTextView>(R.id.bottom_sheet_support)
			.setOnClickListener {
				mListener?.invoke(Types.SUGGESTION)
				// Allows dismissing even after the host has saved its state, where dismiss() would
				// throw.
				dismissAllowingStateLoss()
			}

		requireView().findViewById<AppCompatTextView>(R.id.bottom_sheet_bug)
			.setOnClickListener {
				mListener?.invoke(Types.BUG)
				dismissAllowingStateLoss()
			}
	}

	override fun onDetach() {
		super.onDetach()
		mListener = null
	}
}
