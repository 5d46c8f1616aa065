// Stand-in for the TENCENT whiteboard engine's TextEditInfo: not the real engine. The text under a double tap
// that the engine hands back for editing: its lines joined by "\n" ("" when there is none), where its box
// starts and how wide it is in pixels.
package com.tencent.tmboard.sdk.base

class TextEditInfo(val text: String, val startX: Float, val startY: Float, val editWidth: Float)
