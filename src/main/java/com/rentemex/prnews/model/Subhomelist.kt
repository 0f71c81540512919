/*
 * Data holder for one list item: its id, title and image, all nullable.
 */
package com.rentemex.prnews.model

/**
 * One news item of a home section.
 */
class Subhomelist {
    var postId: String? = null
    var postTitle: String? = null
    var image: String? = null
}
