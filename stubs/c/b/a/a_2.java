// Stand-in for Crashlytics (obfuscated name c.b.a.a_2), a Fabric kit: reports nothing.
package c.b.a;

public class a_2 extends d.a.a.a.i {
    public a_2() {
    }
}
