/*
 * Serializable holder for one category news entry; it adds nullable video URL and video type
 * fields.
 */
package com.rentemex.prnews.model

import java.io.Serializable

class CategoryNewsDataList(var post_title: String?, var post_date: String?, var post_id: String?, var image: String?, var videoUrl: String?, var videoType: String?):Serializable
