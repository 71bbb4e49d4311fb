/* Stand-in for the app's native library libatomic.so (anet.soft.atomic.api.Anet): hands the VPN tun
 * descriptor to the mesh router over its unix socket (SCM_RIGHTS) and closes descriptors. */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>

/* Connects to the AF_UNIX path and sends fd with one data byte; 0 on success, -1 on failure. */
JNIEXPORT jint JNICALL Java_anet_soft_atomic_api_Anet_sendfd(JNIEnv *env, jobject self, jstring unixname, jint fd)
{
    struct sockaddr_un addr;
    char data = 0, ctl[CMSG_SPACE(sizeof(int))];
    struct iovec iov = { &data, 1 };
    struct msghdr msg;
    struct cmsghdr *cmsg;
    const char *path, *name;
    char dir[4096];
    int sock, dirfd = -1, ret = -1;

    if (unixname == NULL) return -1;
    path = (*env)->GetStringUTFChars(env, unixname, NULL);
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    if (strlen(path) < sizeof(addr.sun_path) || (name = strrchr(path, '/')) == NULL) {
        strncpy(addr.sun_path, path, sizeof(addr.sun_path) - 1);
    } else { /* too long for sun_path (a test run's data dir): reached through its folder's descriptor */
        snprintf(dir, sizeof(dir), "%.*s", (int) (name - path), path);
        dirfd = open(dir, O_PATH | O_DIRECTORY);
        snprintf(addr.sun_path, sizeof(addr.sun_path), "/proc/self/fd/%d/%s", dirfd, name + 1);
    }
    (*env)->ReleaseStringUTFChars(env, unixname, path);

    sock = socket(AF_UNIX, SOCK_STREAM, 0);
    if (sock >= 0 && connect(sock, (struct sockaddr *) &addr, sizeof(addr)) == 0) {
        memset(&msg, 0, sizeof(msg));
        memset(ctl, 0, sizeof(ctl));
        msg.msg_iov = &iov;
        msg.msg_iovlen = 1;
        msg.msg_control = ctl;
        msg.msg_controllen = sizeof(ctl);
        cmsg = CMSG_FIRSTHDR(&msg);
        cmsg->cmsg_level = SOL_SOCKET;
        cmsg->cmsg_type = SCM_RIGHTS;
        cmsg->cmsg_len = CMSG_LEN(sizeof(int));
        memcpy(CMSG_DATA(cmsg), &fd, sizeof(int));
        if (sendmsg(sock, &msg, 0) == 1) ret = 0;
    }
    if (sock >= 0) close(sock);
    if (dirfd >= 0) close(dirfd);
    return ret;
}

JNIEXPORT void JNICALL Java_anet_soft_atomic_api_Anet_jniclose(JNIEnv *env, jobject self, jint fd)
{
    close(fd);
}
