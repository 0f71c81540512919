/*
 * Serializable holder for one news list entry's nullable title, date, post id and image.
 */
package com.rentemex.prnews.model

import java.io.Serializable

class AllNewsListData(var post_title: String?, var post_date: String?, var post_id: String?, var image: String?) : Serializable
