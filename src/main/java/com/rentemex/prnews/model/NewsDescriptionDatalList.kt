/*
 * Data holder for a news item's details. When keys are missing, postId stays an empty string and
 * image an empty list, so neither needs a null check.
 */
package com.rentemex.prnews.model

/**
 * news_description_list.php's answer, read whole by Gson.
 */
class NewsDescriptionDatalList {
    var descriptionList: List<Description> = ArrayList()

    class Description {
        var postId: String = ""
        var postTitle: String? = null
        var postContent: String? = null
        var postDate: String? = null
        var image: List<String> = ArrayList()
    }
}
