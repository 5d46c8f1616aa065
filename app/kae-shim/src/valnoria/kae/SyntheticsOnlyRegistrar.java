/*
 * Turns on only the view-synthetic part of the Android extensions compiler plugin.
 * registerProjectComponents reads the experimental option from the compiler configuration and
 * passes it, with the project, to AndroidComponentRegistrar's registerViewExtensions.
 */
package valnoria.kae;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers the view-synthetics part of kotlin-android-extensions 1.9.22 without the
 * unconditional "no longer supported" compile error of AndroidComponentRegistrar.
 */
public class SyntheticsOnlyRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        // The option is held as text, so only the exact string "true" turns experimental mode on;
        // an absent option gives false.
        boolean experimental = "true".equals(configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL()));
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, experimental, project);
    }

    @Override
    public boolean getSupportsK2() {
        // Returning false declares this registrar unusable with the K2 compiler.
        return false;
    }
}
