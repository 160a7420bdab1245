// Stand-in for Fabric's Kit (obfuscated name d.a.a.a.i).
package d.a.a.a;

public abstract class i {
}
