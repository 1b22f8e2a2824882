/*
 * Reply whose msg object carries nullable id, name and sex texts.
 */
package com.example.flyhorse.bean

class FaceBean(val msg: Msg = Msg()) {
    class Msg(val id: String? = null, val name: String? = null, val sex: String? = null)
}
