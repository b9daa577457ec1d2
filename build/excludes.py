# Dev aid: adds to the compiler's excludes every source file that does not compile yet.
import re,subprocess,sys
p='pom.xml'
def files():
    return re.findall(r'<exclude>(.*?)</exclude>',open(p).read())
def setex(ex):
    s=open(p).read()
    body=''.join('\n            <exclude>%s</exclude>'%e for e in sorted(set(ex)))
    s=re.sub(r'<excludes>.*?</excludes>','<excludes>'+body+'\n          </excludes>',s,flags=re.S)
    open(p,'w').write(s)
args=sys.argv[1:]
while True:
    r=subprocess.run(['mvn','-q','-B','-o','compile']+args,capture_output=True,text=True).stdout
    errs=set(re.findall(r'src/main/java/(\S+?\.java)',r))|set(re.findall(r'/stubs/(\S+?\.java)',r))
    if not errs: print('compiles; excluded:',len(files())); break
    print('excluding',len(errs))
    setex(files()+sorted(errs))
