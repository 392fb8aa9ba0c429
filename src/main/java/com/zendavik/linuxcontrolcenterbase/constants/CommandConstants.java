package com.zendavik.linuxcontrolcenterbase.constants;

/**
 * Distro-dependent command texts. Distro ids as in DistroManager.
 */
public class CommandConstants {

    /**
     * The export put in front of every command; it ends with ';' since it is prepended as is.
     */
    public static String getEnvVariable(int distroType, int distroVersion) {
        return "export DISPLAY=:0;";
    }

    /**
     * Install command template of the distro's package manager; %s is the package name. It runs
     * through sudo and asks no questions, since the exec channel has no terminal.
     */
    public static String getPackageInstallSoftware(int distroType) {
        switch (distroType) {
            case 4:
                return "sudo pacman -S --noconfirm %s";
            case 5:
                return "sudo dnf install -y %s";
            case 6:
                return "sudo yum install -y %s";
            case 8:
                return "sudo emerge %s";
            case 9:
                return "sudo zypper --non-interactive install %s";
            case 10:
                return "sudo slackpkg -batch=on -default_answer=y install %s";
            default:
                return "sudo apt-get install -y %s";
        }
    }
}
