#!/usr/bin/env bash
# Installs what the build and the tests need (Debian packages) and starts the test hosts on this machine:
#  - an OpenSSH server on 127.0.0.1:2222 with the user lcctest (password login and key login, sudo with a password),
#  - an X display :0 (Xvfb) for xdotool, import (ImageMagick) and xrandr.
# Idempotent: run it as often as you like (as root, as CI does).
set -euo pipefail
cd "$(dirname "$0")/.."

SSH_USER=lcctest
SSH_PASSWORD=lcctest-password
HOSTS_DIR=.hosts

need=()
for pkg in openjdk-17-jdk-headless maven aapt android-framework-res openssh-server xvfb xdotool imagemagick \
           x11-xserver-utils dc dnsutils sudo procps; do
    dpkg -s "$pkg" >/dev/null 2>&1 || need+=("$pkg")
done
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

# the SSH user, with sudo behind its password
if ! id "$SSH_USER" >/dev/null 2>&1; then
    useradd -m -s /bin/bash "$SSH_USER"
fi
echo "$SSH_USER:$SSH_PASSWORD" | chpasswd
usermod -aG sudo "$SSH_USER"

# a key pair for key-file login
mkdir -p "$HOSTS_DIR"
if [ ! -f "$HOSTS_DIR/id_rsa" ]; then
    ssh-keygen -q -t rsa -b 2048 -m PEM -N "" -f "$HOSTS_DIR/id_rsa"
fi
install -d -m 700 -o "$SSH_USER" -g "$SSH_USER" "/home/$SSH_USER/.ssh"
keys="/home/$SSH_USER/.ssh/authorized_keys"
grep -qxF "$(cat "$HOSTS_DIR/id_rsa.pub")" "$keys" 2>/dev/null || cat "$HOSTS_DIR/id_rsa.pub" >> "$keys"
chown "$SSH_USER:$SSH_USER" "$keys"; chmod 600 "$keys"

# the X display :0 for the desktop commands
if ! pgrep -f "Xvfb :0" >/dev/null; then
    nohup Xvfb :0 -screen 0 1280x800x24 -ac >/tmp/xvfb.log 2>&1 &
    for _ in $(seq 1 50); do xdpyinfo -display :0 >/dev/null 2>&1 && break; sleep 0.1; done 2>/dev/null || true
fi

# the OpenSSH server on 127.0.0.1:2222
ssh-keygen -A >/dev/null
mkdir -p /run/sshd
cat > /etc/ssh/sshd_config_lcc <<CONF
Port 2222
ListenAddress 127.0.0.1
PasswordAuthentication yes
KbdInteractiveAuthentication yes
PubkeyAuthentication yes
PubkeyAcceptedAlgorithms +ssh-rsa
UsePAM yes
Subsystem sftp internal-sftp
PidFile /run/sshd-lcc.pid
SetEnv DISPLAY=:0
CONF
if ! { [ -f /run/sshd-lcc.pid ] && kill -0 "$(cat /run/sshd-lcc.pid)" 2>/dev/null; }; then
    /usr/sbin/sshd -f /etc/ssh/sshd_config_lcc
fi
for _ in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/2222) 2>/dev/null && break; sleep 0.1; done
echo "hosts ready: ssh $SSH_USER@127.0.0.1:2222, X display :0"
