/*
 * Callback for a row tap that carries a type string, the row position and a post id.
 */
package com.rentemex.prnews.adapter

interface RecyclerViewClickListener {
    fun onClick(type:String,position:Int,postId:String)
}
