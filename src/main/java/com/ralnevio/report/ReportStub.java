/*
 * Declares an empty package-private class with no members.
 */
package com.ralnevio.report;

class ReportStub {
}
