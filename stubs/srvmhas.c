/*
 * Stand-in for the cluster software: a plain replacement of the native library srvmhas behind
 * ClusterUtilNative, for machines without the cluster software. Its state is the text file
 * $CRS_HOME/cluster.conf, one entry a line, fields split by blanks:
 *   cluster NAME | mode N | local NODE | node NAME NUMBER HOST
 *   member GROUP NAME NUMBER PORT | lease RESOURCE TYPE CLIENTID
 * Any other line is ignored. The status written into the HASNativeResult is 0 on success, the
 * errno of a failed file operation, 2 for an entry that is not there and 6 for a proxy address
 * that is null or where no proxy answers. The proxy's address is the path of the file that
 * initializeGSDProxy writes.
 */
#include <errno.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define LEN 1024
#define MAXF 5
#define FN(name) JNICALL Java_oracle_ops_mgmt_has_ClusterUtilNative_##name

typedef struct { int count; char **lines; } Conf;

static int conf_path(char *path)
{
  const char *home = getenv("CRS_HOME");
  if (home == NULL || *home == '\0')
    return ENOENT;
  snprintf(path, LEN, "%s/cluster.conf", home);
  return 0;
}

/* Reads cluster.conf into c; returns 0 or the errno. */
static int conf_load(Conf *c)
{
  char path[LEN], line[LEN];
  FILE *fp;
  int st = conf_path(path);
  c->count = 0;
  c->lines = NULL;
  if (st)
    return st;
  if ((fp = fopen(path, "r")) == NULL)
    return errno;
  while (fgets(line, LEN, fp) != NULL)
    {
      line[strcspn(line, "\r\n")] = '\0';
      c->lines = realloc(c->lines, (c->count + 1) * sizeof(char *));
      c->lines[c->count++] = strdup(line);
    }
  fclose(fp);
  return 0;
}

/* Writes c back to cluster.conf, leaving out removed (NULL) lines; returns 0 or the errno. */
static int conf_save(Conf *c)
{
  char path[LEN];
  FILE *fp;
  int i, st = conf_path(path);
  if (st)
    return st;
  if ((fp = fopen(path, "w")) == NULL)
    return errno;
  for (i = 0; i < c->count; i++)
    if (c->lines[i] != NULL)
      fprintf(fp, "%s\n", c->lines[i]);
  return fclose(fp) ? errno : 0;
}

static void conf_free(Conf *c)
{
  int i;
  for (i = 0; i < c->count; i++)
    free(c->lines[i]);
  free(c->lines);
}

static void conf_append(Conf *c, const char *line)
{
  c->lines = realloc(c->lines, (c->count + 1) * sizeof(char *));
  c->lines[c->count++] = strdup(line);
}

/*
 * Returns the index of the first line from 'from' on whose first fields are kind, f1, f2 and f3
 * (a NULL one matches any), with its fields split into f (within buf); -1 when there is none.
 */
static int find(Conf *c, int from, const char *kind, const char *f1, const char *f2,
                const char *f3, char *f[MAXF], char *buf)
{
  int i, n;
  for (i = from; i < c->count; i++)
    {
      if (c->lines[i] == NULL)
        continue;
      strcpy(buf, c->lines[i]);
      for (n = 0; n < MAXF; n++)
        f[n] = strtok(n ? NULL : buf, " \t");
      for (n = 0; n < MAXF; n++)
        if (f[n] == NULL)
          f[n] = "";
      if (strcmp(f[0], kind) == 0 && (f1 == NULL || strcmp(f[1], f1) == 0)
          && (f2 == NULL || strcmp(f[2], f2) == 0) && (f3 == NULL || strcmp(f[3], f3) == 0))
        return i;
    }
  return -1;
}

/* Copies a Java string into buf; NULL for a null string. */
static const char *arg(JNIEnv *env, jstring js, char *buf)
{
  const char *s;
  if (js == NULL)
    return NULL;
  s = (*env)->GetStringUTFChars(env, js, NULL);
  snprintf(buf, LEN, "%s", s);
  (*env)->ReleaseStringUTFChars(env, js, s);
  return buf;
}

static void set_status(JNIEnv *env, jobject result, int status)
{
  jclass cls = (*env)->GetObjectClass(env, result);
  (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "m_status", "I"), status);
}

/* Field 'field' of the first entry that matches, as a Java string; status 2 when none matches. */
static jstring get_field(JNIEnv *env, jobject result, const char *kind, const char *f1, int field)
{
  Conf c;
  char buf[LEN], *f[MAXF];
  jstring out = NULL;
  int st = conf_load(&c);
  if (!st)
    {
      if (find(&c, 0, kind, f1, NULL, NULL, f, buf) < 0)
        st = ENOENT;
      else
        out = (*env)->NewStringUTF(env, f[field]);
    }
  conf_free(&c);
  set_status(env, result, st);
  return out;
}

/* Field 'field' of every entry that matches, in file order. */
static jobjectArray get_fields(JNIEnv *env, jobject result, const char *kind, const char *f1,
                               int field)
{
  Conf c;
  char buf[LEN], *f[MAXF];
  jobjectArray out = NULL;
  int i, n = 0, st = conf_load(&c);
  if (!st)
    {
      for (i = find(&c, 0, kind, f1, NULL, NULL, f, buf); i >= 0;
           i = find(&c, i + 1, kind, f1, NULL, NULL, f, buf))
        n++;
      out = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
      n = 0;
      for (i = find(&c, 0, kind, f1, NULL, NULL, f, buf); i >= 0;
           i = find(&c, i + 1, kind, f1, NULL, NULL, f, buf))
        (*env)->SetObjectArrayElement(env, out, n++, (*env)->NewStringUTF(env, f[field]));
    }
  conf_free(&c);
  set_status(env, result, st);
  return out;
}

/* Whether an entry matches; status 0, or the errno when the file cannot be read. */
static int exists(JNIEnv *env, jobject result, const char *kind, const char *f1, const char *f2,
                  const char *f3)
{
  Conf c;
  char buf[LEN], *f[MAXF];
  int found = 0, st = conf_load(&c);
  if (!st)
    found = find(&c, 0, kind, f1, f2, f3, f, buf) >= 0;
  conf_free(&c);
  set_status(env, result, st);
  return found;
}

/* Whether a proxy answers at address; sets status 6 when not. */
static int proxy_up(JNIEnv *env, jobject result, jstring address)
{
  char a[LEN];
  if (arg(env, address, a) != NULL && access(a, F_OK) == 0)
    return 1;
  set_status(env, result, ENXIO);
  return 0;
}

JNIEXPORT jstring FN(getClusterName)(JNIEnv *env, jclass cls, jobject result)
{
  return get_field(env, result, "cluster", NULL, 1);
}

JNIEXPORT jstring FN(getLocalNodeName)(JNIEnv *env, jclass cls, jobject result)
{
  return get_field(env, result, "local", NULL, 1);
}

JNIEXPORT jobjectArray FN(getNodeNames)(JNIEnv *env, jclass cls, jobject result)
{
  return get_fields(env, result, "node", NULL, 1);
}

JNIEXPORT jstring FN(getHostName)(JNIEnv *env, jclass cls, jobject result, jstring node)
{
  char n[LEN];
  return get_field(env, result, "node", arg(env, node, n), 3);
}

JNIEXPORT jint FN(getCSSMode)(JNIEnv *env, jclass cls, jobject result)
{
  Conf c;
  char buf[LEN], *f[MAXF];
  int mode = 0, st = conf_load(&c);
  if (!st && find(&c, 0, "mode", NULL, NULL, NULL, f, buf) >= 0)
    mode = atoi(f[1]);
  conf_free(&c);
  set_status(env, result, st);
  return mode;
}

JNIEXPORT jboolean FN(isNodeNum0Exists)(JNIEnv *env, jclass cls, jobject result)
{
  return exists(env, result, "node", NULL, "0", NULL);
}

JNIEXPORT jboolean FN(checkClustDb)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                    jboolean bskgxn)
{
  char g[LEN];
  return exists(env, result, "member", arg(env, group, g), NULL, NULL);
}

JNIEXPORT jboolean FN(checkInstance)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                     jstring inst, jboolean bskgxn)
{
  char g[LEN], i[LEN];
  return exists(env, result, "member", arg(env, group, g), arg(env, inst, i), NULL);
}

JNIEXPORT jint FN(getInstanceNumber)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                     jstring inst)
{
  Conf c;
  char g[LEN], i[LEN], buf[LEN], *f[MAXF];
  int num = -1, st = conf_load(&c);
  if (!st)
    {
      if (find(&c, 0, "member", arg(env, group, g), arg(env, inst, i), NULL, f, buf) < 0)
        st = ENOENT;
      else
        num = atoi(f[3]);
    }
  conf_free(&c);
  set_status(env, result, st);
  return num;
}

JNIEXPORT jint FN(getGSDPortNum)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                 jstring node, jboolean bskgxn)
{
  Conf c;
  char g[LEN], n[LEN], buf[LEN], *f[MAXF];
  int port = 0, st = conf_load(&c);
  if (!st && find(&c, 0, "member", arg(env, group, g), arg(env, node, n), NULL, f, buf) >= 0)
    port = atoi(f[4]);
  conf_free(&c);
  set_status(env, result, st);
  return port;
}

JNIEXPORT jobjectArray FN(getLiveDaemons)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                          jboolean bskgxn)
{
  char g[LEN];
  return get_fields(env, result, "member", arg(env, group, g), 2);
}

/* Records 'member GROUP <local node> <its number> PORT', replacing an earlier one. */
JNIEXPORT void FN(regInGroup)(JNIEnv *env, jclass cls, jobject result, jstring group, jint port,
                              jboolean bskgxn)
{
  Conf c;
  char g[LEN], local[LEN], line[3 * LEN], buf[LEN], *f[MAXF];
  int i, st = conf_load(&c);
  arg(env, group, g);
  if (!st && find(&c, 0, "local", NULL, NULL, NULL, f, buf) < 0)
    st = ENOENT;
  if (!st)
    {
      strcpy(local, f[1]);
      if (find(&c, 0, "node", local, NULL, NULL, f, buf) < 0)
        st = ENOENT;
    }
  if (!st)
    {
      snprintf(line, sizeof(line), "member %s %s %s %d", g, local, f[2], (int) port);
      if ((i = find(&c, 0, "member", g, local, NULL, f, buf)) >= 0)
        {
          free(c.lines[i]);
          c.lines[i] = NULL;
        }
      conf_append(&c, line);
      st = conf_save(&c);
    }
  conf_free(&c);
  set_status(env, result, st);
}

JNIEXPORT void FN(pollCSSGroup)(JNIEnv *env, jclass cls, jobject result, jstring group)
{
  Conf c;
  char g[LEN], buf[LEN], *f[MAXF];
  int st = conf_load(&c);
  if (!st && find(&c, 0, "member", arg(env, group, g), NULL, NULL, f, buf) < 0)
    st = ENOENT;
  conf_free(&c);
  set_status(env, result, st);
}

JNIEXPORT jstring FN(getClientID)(JNIEnv *env, jclass cls, jobject result, jstring cluster,
                                  jstring resource, jstring type)
{
  Conf c;
  char r[LEN], t[LEN], buf[LEN], *f[MAXF];
  jstring out = NULL;
  int st = conf_load(&c);
  if (!st && find(&c, 0, "lease", arg(env, resource, r), arg(env, type, t), NULL, f, buf) >= 0)
    out = (*env)->NewStringUTF(env, f[3]);
  conf_free(&c);
  set_status(env, result, st);
  return out;
}

JNIEXPORT void FN(DHCPReleaseLease)(JNIEnv *env, jclass cls, jobject result, jstring clientid)
{
  Conf c;
  char id[LEN], buf[LEN], *f[MAXF];
  int i, st = conf_load(&c);
  if (!st)
    {
      if ((i = find(&c, 0, "lease", NULL, NULL, arg(env, clientid, id), f, buf)) < 0)
        st = ENOENT;
      else
        {
          free(c.lines[i]);
          c.lines[i] = NULL;
          st = conf_save(&c);
        }
    }
  conf_free(&c);
  set_status(env, result, st);
}

JNIEXPORT jint FN(getGSDPortNumProxy)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                      jstring node, jboolean bskgxn, jstring address)
{
  if (!proxy_up(env, result, address))
    return 0;
  return Java_oracle_ops_mgmt_has_ClusterUtilNative_getGSDPortNum(env, cls, result, group, node,
                                                                  bskgxn);
}

JNIEXPORT jobjectArray FN(getLiveDaemonsProxy)(JNIEnv *env, jclass cls, jobject result,
                                               jstring group, jboolean bskgxn, jstring address)
{
  if (!proxy_up(env, result, address))
    return NULL;
  return Java_oracle_ops_mgmt_has_ClusterUtilNative_getLiveDaemons(env, cls, result, group,
                                                                   bskgxn);
}

JNIEXPORT void FN(regInGroupProxy)(JNIEnv *env, jclass cls, jobject result, jstring group,
                                   jint port, jboolean bskgxn)
{
  Java_oracle_ops_mgmt_has_ClusterUtilNative_regInGroup(env, cls, result, group, port, bskgxn);
}

JNIEXPORT void FN(pollCSSGroupProxy)(JNIEnv *env, jclass cls, jobject result, jstring group)
{
  Java_oracle_ops_mgmt_has_ClusterUtilNative_pollCSSGroup(env, cls, result, group);
}

JNIEXPORT jobjectArray FN(get9iDaemonsProxy)(JNIEnv *env, jclass cls, jobject result,
                                             jstring group)
{
  return Java_oracle_ops_mgmt_has_ClusterUtilNative_getLiveDaemons(env, cls, result, group, 0);
}

/* Writes folder/.gsdProxyAddress<local node> holding its own path, the proxy's address. */
JNIEXPORT jstring FN(initializeGSDProxy)(JNIEnv *env, jclass cls, jobject result, jstring folder)
{
  Conf c;
  char dir[LEN], path[3 * LEN], buf[LEN], *f[MAXF];
  jstring out = NULL;
  FILE *fp;
  int st = conf_load(&c);
  if (!st && find(&c, 0, "local", NULL, NULL, NULL, f, buf) < 0)
    st = ENOENT;
  if (!st)
    {
      snprintf(path, sizeof(path), "%s/.gsdProxyAddress%s", arg(env, folder, dir), f[1]);
      if ((fp = fopen(path, "w")) == NULL)
        st = errno;
      else
        {
          fprintf(fp, "%s\n", path);
          st = fclose(fp) ? errno : 0;
          out = (*env)->NewStringUTF(env, path);
        }
    }
  conf_free(&c);
  set_status(env, result, st);
  return out;
}

JNIEXPORT void FN(terminateProxy)(JNIEnv *env, jclass cls, jobject result, jstring address)
{
  char a[LEN];
  if (proxy_up(env, result, address))
    set_status(env, result, unlink(arg(env, address, a)) ? errno : 0);
}
