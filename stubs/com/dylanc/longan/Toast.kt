// Stand-in for Longan, written for this app.
package com.dylanc.longan

import android.widget.Toast
import androidx.fragment.app.Fragment

fun Fragment.toast(text: CharSequence?) {
    Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show()
}
