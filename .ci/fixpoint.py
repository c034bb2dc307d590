#!/usr/bin/env python3
"""Finds which project files compile: javac over src/main/java + stubs + R, excluding failing files until none fail.
Usage: python3 .ci/fixpoint.py [--write] [--keep FILE...]   (run in the repo root)
--write puts the exclusion list into pom.xml. Prints the errors of stubs/ (which must compile) and a summary."""
import os, re, subprocess, sys, glob, shutil
root = os.getcwd()
write = '--write' in sys.argv
os.makedirs('target', exist_ok=True)
if not os.path.exists('target/generated-sources/r') or '--regen' in sys.argv or not os.path.exists('target/cp.txt'):
    r = subprocess.run(['mvn', '-q', '-B', '-o', 'generate-sources', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], capture_output=True, text=True)
    if r.returncode: print(r.stdout[-3000:], r.stderr[-3000:]); sys.exit(1)
cp = open('target/cp.txt').read().strip().split(':')
cp += glob.glob('target/aar/*/classes.jar') + glob.glob('target/aar/*/libs/*.jar')
lombok = [p for p in cp if 'lombok' in p]
main = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
extra = sorted(glob.glob('stubs/**/*.java', recursive=True) + glob.glob('target/generated-sources/r/**/*.java', recursive=True))
excluded = set()
out = '/tmp/fp-out-%d' % os.getpid()
err_re = re.compile(r'^(\S+\.java):(\d+): error: (.*)$', re.M)
rounds = 0
while True:
    rounds += 1
    files = [f for f in main if f not in excluded] + extra
    shutil.rmtree(out, ignore_errors=True); os.makedirs(out)
    with open(out + '.args', 'w') as fh: fh.write('\n'.join(files))
    args = ['javac', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8', '--release', '17', '-d', out, '-cp', ':'.join(cp),
            '-implicit:none', '-Xlint:none']
    if lombok: args += ['-processorpath', lombok[0]]
    r = subprocess.run(args + ['@' + out + '.args'], capture_output=True, text=True)
    errs = err_re.findall(r.stderr)
    bad = {os.path.relpath(f, root) if os.path.isabs(f) else f for f, _, _ in errs}
    stub_bad = {f for f in bad if not f.startswith('src/main/java/')}
    if stub_bad:
        print('ERRORS OUTSIDE src/main/java (fix these):')
        for f, l, m in errs:
            ff = os.path.relpath(f, root) if os.path.isabs(f) else f
            if ff in stub_bad: print(f'{ff}:{l}: {m}')
        sys.exit(2)
    newbad = bad - excluded
    print(f'round {rounds}: {len(newbad)} failing, {len(excluded)} excluded before', flush=True)
    if r.returncode == 0 and not newbad: break
    if not newbad:
        print(r.stderr[-3000:]); sys.exit(3)
    excluded |= newbad
ok = len(main) - len(excluded)
print(f'compiling: {ok} of {len(main)} first-commit files; excluded {len(excluded)}')
lst = sorted(os.path.relpath(f, 'src/main/java') for f in excluded)
open('target/excluded.txt', 'w').write('\n'.join(lst) + '\n')
if write:
    pom = open('pom.xml').read()
    body = ''.join(f'            <exclude>{f}</exclude>\n' for f in lst)
    pom = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + body + '          </excludes>', pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
    print('pom.xml exclusion list written')
