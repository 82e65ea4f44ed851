/*
 * A card view that inflates its own layout and shows a plan name, a message, a footer message and
 * a footer action, with texts that depend on a trial mode. The constructor fills in the texts that
 * match the None mode. setMode stores the mode and swaps the three mode-dependent texts.
 * setCallback wires the footer action, so a click reports the mode that was set last.
 */
package com.welrovan.smart.android.beta.dytheme.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.db.TrialMode
import com.welrovan.smart.android.beta.dytheme.db.TrialMode.*

class PlanCardLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val tvPlanName: TextView
    val tvPlanMsg: TextView
    val tvPlanFooterMsg: TextView
    val tvPlanFooterCta: TextView

    // Starts as None to match the texts set in init, so a click before any setMode call reports
    // None.
    private var currentMode: TrialMode = None

    init {
        inflate(context, R.layout.layout_plan_card, this)
        // The background is skipped only in the layout editor's preview, where isInEditMode is
        // true.
        if (!isInEditMode) {
            setBackgroundResource(R.drawable.card_blue)
        }
        tvPlanName = findViewById(R.id.tv_plan_name)
        tvPlanMsg = findViewById(R.id.tv_plan_message)
        tvPlanFooterMsg = findViewById(R.id.tv_plan_footer_msg)
        tvPlanFooterCta = findViewById(R.id.tv_plan_footer_cta)

        tvPlanName.setText(R.string.plan_name)
        tvPlanFooterMsg.setText(R.string.ft_msg_login)
        tvPlanMsg.setText(R.string.msg_trial_signup)
        tvPlanFooterCta.setText(R.string.vip_login_cta)
    }

    // Replaces any earlier click listener on the footer action. The lambda reads currentMode at
    // click time, so a later setMode still changes what onCallback receives.
    fun setCallback(onCallback: (TrialMode) -> Unit) {
        tvPlanFooterCta.setOnClickListener {
            onCallback(currentMode)
        }
    }

    fun setMode(mode: TrialMode) {
        currentMode = mode
        tvPlanName.setText(R.string.plan_name)
        when (mode) {
            None -> {
                tvPlanMsg.setText(R.string.msg_trial_signup)
                tvPlanFooterMsg.setText(R.string.ft_msg_login)
                tvPlanFooterCta.setText(R.string.vip_login_cta)
            }

            Active -> {
                tvPlanMsg.setText(R.string.msg_trial_active)
                tvPlanFooterMsg.setText(R.string.ft_msg_plan_trial_active)
                tvPlanFooterCta.setText(R.string.vip_subscribe_cta)
            }

            Subscribed -> {
                tvPlanMsg.setText(R.string.msg_vip_member_subscribed)
                tvPlanFooterMsg.setText(R.string.ft_msg_plan_subscribed)
                tvPlanFooterCta.setText(R.string.vip_manage_cta)
            }

            // AlreadyActive and Expired show identical texts, but the callback still receives the
            // exact mode that was stored.
            AlreadyActive, Expired -> {
                tvPlanMsg.setText(R.string.msg_trial_expired)
                tvPlanFooterMsg.setText(R.string.ft_msg_plan_trial_expired)
                tvPlanFooterCta.setText(R.string.vip_subscribe_cta)
            }
        }
    }

}
