/*
 * Turns a numeric order-type code string into its Chinese display label.
 */
package com.example.flyhorse.ui

object UiUtil {
    fun getNameByType(type: String): String {
        var name = ""
        // Non-numeric text throws NumberFormatException; codes outside 1–6 keep the initial name.
        when (type.toInt()) {
            1 -> name = "专车"
            2 -> name = "出租车"
            3 -> name = "跨城出行"
            4 -> name = "小件物流-同城"
            5 -> name = "小件物流-跨城"
            6 -> name = "包车"
        }
        return name
    }

}
