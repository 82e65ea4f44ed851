/*
 * Defines the fixed set of plan states the card can show, each a singleton holding the resource
 * ids that CurrentPlanCardLayout.setState applies. The constructor is private, so only the nested
 * objects exist, a when over them can be exhaustive, and equality is identity.
 */
package com.welrovan.smart.android.beta.dytheme.widgets

import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.snakegame.R as SnakeR

/**
 * All eight parameters are plain Ints, so swapped arguments still compile. The order is header
 * text, title, description, CTA text, title color, header-name color, CTA text color and CTA
 * background drawable. Colors come from both this module's R and the snake game module's R.
 */
sealed class CurrentPlanState private constructor(
    val headerName: Int,
    val title: Int,
    val description: Int,
    val cta: Int,
    val titleTextColor: Int,
    val planTextColor: Int,
    val ctaTextColor: Int,
    val ctaBgRes: Int
) {
    object Free : CurrentPlanState(
        R.string.plan_free,
        R.string.plan_free_title,
        R.string.plan_free_desc,
        R.string.plan_free_cta,
        SnakeR.color.color_trial,
        SnakeR.color.color_trial,
        R.color.white,
        R.drawable.cta_trial
    )

    object TrialActive : CurrentPlanState(
        R.string.plan_vip_trial,
        R.string.plan_trial_active_title,
        R.string.plan_trial_active_desc,
        R.string.plan_trial_active_cta,
        SnakeR.color.color_subscribe,
        SnakeR.color.color_subscribe,
        SnakeR.color.color_green,
        R.drawable.cta_subscribed
    )

    /**
     * The only state whose title color differs from its header-name color: the title uses
     * color_expired and the header name uses color_trial.
     */
    object TrialExpired : CurrentPlanState(
        R.string.plan_vip_trial,
        R.string.plan_trial_expired_title,
        R.string.plan_trial_expired_desc,
        R.string.plan_trial_expired_cta,
        SnakeR.color.color_expired,
        SnakeR.color.color_trial,
        SnakeR.color.color_subscribe,
        R.drawable.cta_subscribe
    )

    /**
     * Uses the same colors and CTA background as Subscribed; the two differ only in their strings.
     */
    object TrialAlreadyUsed : CurrentPlanState(
        R.string.plan_vip_trial,
        R.string.plan_trial_already_title,
        R.string.plan_trial_already_desc,
        R.string.plan_trial_already_cta,
        SnakeR.color.color_trial,
        SnakeR.color.color_trial,
        R.color.white,
        R.drawable.cta_subscribed
    )

    object Subscribed : CurrentPlanState(
        R.string.plan_vip_member,
        R.string.plan_vip_title,
        R.string.plan_vip_desc,
        R.string.plan_vip_cta,
        SnakeR.color.color_trial,
        SnakeR.color.color_trial,
        R.color.white,
        R.drawable.cta_subscribed
    )

    object PaymentDue : CurrentPlanState(
        R.string.plan_vip_member,
        R.string.plan_vip_due_title,
        R.string.plan_vip_due_desc,
        R.string.plan_vip_due_cta,
        SnakeR.color.color_trial,
        SnakeR.color.color_trial,
        R.color.white,
        R.drawable.cta_trial
    )
}
