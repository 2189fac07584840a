package k.stream

/**
 * Largest chunk in bytes moved per step by copyFrom.
 */
const val copyPiece=1024
