package com.prinorel.core.ui.fragments

/**
 * The page of PageType.DEVELOPER; no feed entry reaches it.
 */
class DeveloperFragment : BaseMenuFragment() {
    companion object {
        fun newInstance() = DeveloperFragment()
    }
}
