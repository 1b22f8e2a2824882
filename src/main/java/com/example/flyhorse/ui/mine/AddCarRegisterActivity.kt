/*
 * Reuses the add-car form unchanged, adding only a uid read lazily from the intent.
 */
package com.example.flyhorse.ui.mine

/** The add-car form of registration (BecomeDriverActivity): same form, for the new driver "uid" (Api.addDriverCar). */
class AddCarRegisterActivity : AddCarActivity() {
    val uid: String? by lazy { intent.getStringExtra("uid") }
}
