package app.flow.merge

/** Marks a slot of [combineFlows] whose flow has given no value yet. */
enum class MergeSentinel { UNSET }
