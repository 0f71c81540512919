/*
 * Gson data holder for the category list, in which each Category carries its id and name as
 * nullable strings.
 */
package com.rentemex.prnews.model

/**
 * category_list.php's answer, read whole by Gson.
 */
class CategoryListData {
    var categoryList: List<Category> = ArrayList()

    class Category {
        var categoryId: String? = null
        var categoryName: String? = null
    }
}
