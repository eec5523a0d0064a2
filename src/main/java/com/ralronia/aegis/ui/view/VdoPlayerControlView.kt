/*
 * Control view that exposes the base class's params-generator setter publicly.
 */
package com.ralronia.aegis.ui.view

import android.content.Context
import android.util.AttributeSet

import com.ralronia.aegis.core.ui.BaseControlView

/**
 * A null context throws here because of the non-null assertion.
 */
class VdoPlayerControlView @JvmOverloads constructor(
    context: Context?, attrs:
    AttributeSet? =
        null, defStyle: Int = 0
) : BaseControlView(context!!, attrs, defStyle) {

    public override fun setVdoParamsGenerator(vdoParamsGenerator: VdoParamsGenerator?) {
        super.setVdoParamsGenerator(vdoParamsGenerator)
    }
}
