#!/usr/bin/env python3
# Rewrites the exclusion list in pom.xml: the largest set of src/main/java files that compiles on
# its own (javac without a source path, as Maven runs it) enters the build; the rest is excluded.
# Files with errors are dropped until none is left. Run from the project root after a build
# (it reads target/classes and target/cp.txt: mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt).
import os, re, subprocess, sys

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
allf = subprocess.check_output("cd src/main/java && find . -name '*.java' | sed 's|^./||'", shell=True, text=True).split()
# Realm's generated internals stay out: the stand-in needs none of them
internals = re.compile(r'(RealmProxy|Proxy|ColumnInfo)\.java$|^g/b/k1\.java$'
                       r'|^app/model/(BooleanRealmList|RealmStringList|RealmNumberList|ManagedList|MigrationForwarder|LocalPollAccessors)\.java$')
inc = set(f for f in allf if not internals.search(f))
extra = subprocess.check_output("find stubs/realm stubs/java target/generated-sources/r -name '*.java'", shell=True, text=True).split()
cp = 'target/classes:' + open('target/cp.txt').read().strip()
while True:
    r = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-implicit:none',
                        '-d', 'target/excludes-check', '-cp', cp, '-sourcepath', 'target/no-source-path']
                       + extra + ['src/main/java/' + f for f in sorted(inc)], capture_output=True, text=True)
    bad = set(re.findall(r'^src/main/java/(\S+\.java):\d+: error', r.stderr, re.M))
    if re.search(r'^(stubs|target)/\S+: error', r.stderr, re.M):
        sys.exit('errors outside src/main/java:\n' + r.stderr[:3000])
    print(len(inc), 'compile,', len(bad), 'with errors')
    if not bad:
        break
    inc -= bad
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % f for f in sorted(set(allf) - inc))
pom = re.sub(r'(<!-- EXCLUDES:BEGIN -->\n).*?(<!-- EXCLUDES:END -->)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
