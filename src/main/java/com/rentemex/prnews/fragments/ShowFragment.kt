/*
 * Fragment that adds no behaviour to the support Fragment.
 */
package com.rentemex.prnews.fragments

import android.support.v4.app.Fragment

class ShowFragment : Fragment()
