// Stand-in for the platform's hidden install observer interface, which the SDK's android jar
// does not hold. WalletInstaller names it when it looks up the hidden silent-install method.
package android.content.pm;

public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode);
}
