package com.example.flyhorse.ui.main.add_order

import com.example.flyhorse.utils.EasePopup.EasyPopup
import kotlin.jvm.internal.Ref

/**
 * element is read at click time, so this dismisses whatever popup was stored in the reference by
 * then.
 */
internal class SetOnclick2Dismiss(private val pop: Ref.ObjectRef<EasyPopup>) : Function0<Unit> {
  override fun invoke() {
    pop.element.dismiss()
  }
}
