package com.dalvadex.startermod;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Packs the restart worker classes into a jar and launches it with this process's Java command and arguments. */
@Environment(EnvType.CLIENT) public final class RestartHelper {
  @Environment(EnvType.CLIENT) public interface WindowsCommandLine extends StdCallLibrary{Pointer GetCommandLineW();}

  /** Returns this process's launch arguments, falling back to the raw Windows command line. */
  public static String[] launchArguments(ProcessHandle.Info processInfo)throws IOException{
    Optional<String[]> direct=processInfo.arguments();if(direct.isPresent()&&direct.get().length>0)return direct.get();
    // ProcessHandle may not expose the arguments; on Windows read the command line from kernel32.
    if(System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win"))try{List<String>windows=splitWindows(Native.load("kernel32",WindowsCommandLine.class).GetCommandLineW().getWideString(0));if(windows.size()>1)return windows.subList(1,windows.size()).toArray(String[]::new);}catch(Throwable ex){throw new IOException("Windows launch command unavailable.");}
    throw new IOException("Launch arguments unavailable.");
  }
  public static List<String> splitWindows(String command){ArrayList<String> out=new ArrayList<>();for(int i=0;i<command.length();){while(i<command.length()&&Character.isWhitespace(command.charAt(i)))i++;if(i==command.length())break;StringBuilder piece=new StringBuilder();boolean quoted=false;while(i<command.length()){char c=command.charAt(i);if(!quoted&&Character.isWhitespace(c))break;int n=0;while(i<command.length()&&command.charAt(i)=='\\'){n++;i++;}if(i<command.length()&&command.charAt(i)=='\"'){piece.append("\\".repeat(n/2));if(n%2==1)piece.append('\"');else{if(quoted&&i+1<command.length()&&command.charAt(i+1)=='\"'){piece.append('\"');i++;}else quoted=!quoted;}i++;}else{piece.append("\\".repeat(n));if(i<command.length()){if(!quoted&&Character.isWhitespace(command.charAt(i)))break;piece.append(command.charAt(i++));}}}out.add(piece.toString());}return out;}
  public static String quoteWindows(String s){StringBuilder out=new StringBuilder("\"");int slashes=0;for(char c:s.toCharArray()){if(c=='\\')slashes++;else{out.append("\\".repeat(c=='\"'?slashes*2+1:slashes));slashes=0;out.append(c);}}return out.append("\\".repeat(slashes*2)).append('\"').toString();}

  public static void start(Path gameDir) throws Exception {
    ProcessHandle.Info info=ProcessHandle.current().info(); String java=info.command().orElseThrow();
    String[] args=launchArguments(info); if(args.length==0||!Path.of(java).getFileName().toString().toLowerCase(Locale.ROOT).matches("java(w)?(\\.exe)?"))throw new IOException("Launcher does not expose a Java restart command.");
    Path helperDir=gameDir.toAbsolutePath().resolve("config/thatai-library");Files.createDirectories(helperDir);Path helper=helperDir.resolve("restart-helper.jar");
    try(JarOutputStream out=new JarOutputStream(Files.newOutputStream(helper))){for(String name:new String[]{"ThatAiRestartWorker","LibraryApplier","ModToggles","ModFileRenamer"}){String entry="com/dalvadex/startermod/"+name+".class";out.putNextEntry(new JarEntry(entry));try(InputStream in=RestartHelper.class.getClassLoader().getResourceAsStream(entry)){if(in==null)throw new IOException("Restart helper missing.");in.transferTo(out);}out.closeEntry();}}
    Process p=new ProcessBuilder(java,"-cp",helper.toString(),"com.dalvadex.startermod.ThatAiRestartWorker",
        gameDir.toAbsolutePath().toString(),Long.toString(ProcessHandle.current().pid())).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    try(DataOutputStream command=new DataOutputStream(p.getOutputStream())){command.writeUTF(System.getProperty("user.dir"));command.writeUTF(java);command.writeInt(args.length);for(String a:args)command.writeUTF(a);}
    CompletableFuture<String> ready=CompletableFuture.supplyAsync(()->{try{return new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();}catch(Exception e){return "";}});
    try{if(!"THATAI_RESTART_READY".equals(ready.get(8,TimeUnit.SECONDS)))throw new IOException("Restart helper did not become ready.");}
    catch(Exception e){p.destroy();throw new IOException("Restart could not be prepared. Minecraft remains open.");}
  }
}
