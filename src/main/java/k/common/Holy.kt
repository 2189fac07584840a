package k.common

/**
 * Placeholder: the entry that a HolyLoader gives and a PlainRow holds; nothing reads its members yet.
 */
class Holy
