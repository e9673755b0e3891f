package com.bixolon.constant;

/**
 * The printer's constants: the common result codes, which BXLConst adds its own to.
 */
interface PrinterConst extends CommonConst
{
}
