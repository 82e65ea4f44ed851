/*
 * Shows a plan card that inflates its own layout and renders one CurrentPlanState at a time.
 * setState copies the state's string, color and drawable ids onto the five text views and stores
 * the state. setCallback makes the footer call-to-action report the stored state when clicked. The
 * two calls therefore work in either order, and a later setState changes what the click reports.
 */
package com.welrovan.smart.android.beta.dytheme.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.welrovan.smart.android.beta.dytheme.R

class CurrentPlanCardLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val tvPlanTitle: TextView
    val tvPlanMsg: TextView
    val tvHeader: TextView
    val tvHeaderName: TextView
    val tvPlanFooterCta: TextView
    private var state: CurrentPlanState

    init {
        inflate(context, R.layout.layout_current_plan_card, this)
        // The blue card background is skipped when the view is rendered in the layout editor
        // preview.
        if (!isInEditMode)
            setBackgroundResource(R.drawable.card_blue)
        tvPlanTitle = findViewById(R.id.tv_plan_title)
        tvPlanMsg = findViewById(R.id.tv_plan_message)
        tvHeader = findViewById(R.id.tv_header)
        tvHeaderName = findViewById(R.id.tv_header_name)
        tvPlanFooterCta = findViewById(R.id.tv_plan_footer_cta)
        tvHeader.setText(R.string.plan_header)
        // Free is only the initial value a click reports; its texts and colors are not shown until
        // setState is called.
        state = CurrentPlanState.Free
    }

    fun setCallback(onCallback: (CurrentPlanState) -> Unit) {
        tvPlanFooterCta.setOnClickListener {
            onCallback(state)
        }
    }

    fun setState(state: CurrentPlanState) {
        this.state = state
        tvHeaderName.setText(state.headerName)
        tvPlanTitle.setText(state.title)
        tvPlanMsg.setText(state.description)
        tvPlanFooterCta.setText(state.cta)

        tvHeaderName.setTextColor(resources.getColor(state.planTextColor))
        tvPlanTitle.setTextColor(resources.getColor(state.titleTextColor))
        tvPlanFooterCta.setTextColor(resources.getColor(state.ctaTextColor))

        tvPlanFooterCta.setBackgroundResource(state.ctaBgRes)

    }
}
