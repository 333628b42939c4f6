@file:JvmName("CloseFragmentKt")

package tech.britebex.b4u.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
