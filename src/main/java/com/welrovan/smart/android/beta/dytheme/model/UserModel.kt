/*
 * Immutable user profile record: identity and contact fields are required, dates default to empty
 * strings, plan fields to null and proUser to false.
 */
package com.welrovan.smart.android.beta.dytheme.model

data class UserModel(
    val fId: String,
    val email: String,
    val phoneNumber: String,
    val name: String,
    val profilePicUrl: String,
    val dob: String = "",
    val gender: String? = null,
    val proStart: String? = null,
    val proEnd: String? = null,
    val planType: String? = null,
    val createdAt: String = "",
    val updatedAt: String = "",
    val proUser: Boolean = false
)
