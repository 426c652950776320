// Stand-in for the support library's activity base class under its shrunk name, which no served
// package holds: a plain android.app.Activity, so that MainActivity runs.
package android.support.v7.a;

public class f extends android.app.Activity {
}
