/*
 * Single-method callback that implementers receive to load more items.
 */
package com.rentemex.prnews

interface OnLoadMoreListener {

    fun onLoadMore()
}
