/*
 * Declares a CommandProcess subclass with no members of its own.
 */
package com.bixolon.printer;

class SetBitmap extends CommandProcess {
}
