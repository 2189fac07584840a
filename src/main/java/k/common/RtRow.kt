package k.common

/**
 * Placeholder: the row that an RtFilter accepts or rejects; nothing reads its members yet.
 */
class RtRow
