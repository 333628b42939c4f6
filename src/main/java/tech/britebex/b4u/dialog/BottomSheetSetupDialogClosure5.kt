package tech.britebex.b4u.dialog

import android.app.Dialog
import android.view.View

internal class BottomSheetSetupDialogClosure5(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
