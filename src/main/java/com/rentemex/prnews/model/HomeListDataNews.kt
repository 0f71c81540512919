/*
 * Two-level data holder: each Section names its type and holds its Subhomelist items. Both lists
 * stay empty when their key is missing from the answer.
 */
package com.rentemex.prnews.model

/**
 * news_list_by_categories.php's answer, read whole by Gson: one section per category.
 */
class HomeListDataNews {
    var homelist: List<Section> = ArrayList()

    class Section {
        var type: String? = null
        var subhomelist: List<Subhomelist> = ArrayList()
    }
}
