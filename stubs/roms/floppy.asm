; =============================================================================
; floppy.asm - stand-in firmware for the emulated floppy drive's CPU
;              ($C000-$FFFF, 16 KiB, loaded as roms/floppy.c64)
;
; This is a small program written from scratch for this project.  It is NOT
; Commodore's disk operating system and contains none of its code; it only
; gives the drive CPU something to run:
;
;   * RESET sets up the stack and the two VIAs (VIA2 timer 1 interrupts
;     every 15000 cycles, VIA1 interrupts on ATN) and enters the idle loop.
;   * The idle loop passes $EBFF, where the emulator's trap XI2 does the CLI
;     and lets the drive sleep until the bus or its timer wakes it.
;   * The timer interrupt calls the job loop at $F2B0.  With a disk image
;     the emulator's trap XI0 runs the queued jobs ($00-$04: job code,
;     $06-$0F: track and sector, buffers at $0300-$07FF) and goes on at $FAC6;
;     without one the loop below marks every queued job with error $0F.
;   * The ATN interrupt only clears its flag; the idle loop then sees ATN and
;     the serial bus code below ("SERIAL BUS") answers as device 8-11 (the
;     VIA1 address jumpers): LOAD "NAME" (a trailing * matches any rest, ?
;     any one character), LOAD "$" (the directory as a BASIC program) and
;     SAVE "NAME" (a new program file) on channels 0 and 1.  There is no
;     command channel and no error channel, and LOAD takes no drive number
;     prefix ("0:NAME").
;
; The emulator puts its trap opcodes over the first byte of the instructions
; at $EAC9, $EBFF, $D7B4, $F2B0, $F58C, $F5A3, $FCB1 and $FCDC; the code at
; those addresses is what the traps stand for (see FloppyBusMemory).
;
; Assemble with:  acme -f plain -o floppy.c64 floppy.asm   (exactly 16384 bytes)
; =============================================================================

!ifndef OUTFILE_FROM_CMDLINE {
        !to "floppy.c64", plain
}
!initmem $ff
!cpu 6502

JOBS    = $00           ; job codes of the five buffers, $80 and up = queued
HDRS    = $06           ; track and sector of each job, two bytes per buffer
NAMELEN = $74           ; length of the file name at $0200 (file open hook)
VIA1    = $1800         ; serial bus port, CA1 = ATN
VIA2    = $1C00         ; disk controller, timer 1 = job loop interrupt

* = $C000
        !text "STAND-IN DRIVE FIRMWARE"

; =============================================================================
; SERIAL BUS - the drive as a device on the serial (IEC) bus, written from the
; documented protocol and the documented VIA1 port B wiring:
;
;   bit 0 DATA in, bit 2 CLK in, bit 7 ATN in   (1 = the line is pulled low)
;   bit 1 DATA out, bit 3 CLK out               (1 = pull the line low)
;   bit 4 ATN acknowledge: while it differs from ATN in, the hardware pulls
;         DATA, so a drive answers ATN at once; the code sets it to take over
;   bits 5-6 device address jumpers (device 8 + their value)
;
; A byte moves with the talker holding CLK and the listener holding DATA:
; the talker frees CLK (ready to send), the listener frees DATA (ready for
; data); for the last byte (EOI) the talker waits until the listener has
; pulled DATA for a moment and let it go; then the talker pulls CLK and sends
; 8 bits, low bit first, each put on DATA (free = 1) while CLK is pulled and
; valid while CLK is free; at the end the listener pulls DATA (accepted).
; Under ATN the computer sends commands: LISTEN $20+dev, TALK $40+dev,
; UNLISTEN $3F, UNTALK $5F, and after LISTEN/TALK a secondary address: $60+sa
; data, $E0+sa CLOSE, $F0+sa OPEN (the file name follows).  After TALK and its
; secondary address the drive takes CLK and talks.
;
; Everything here runs with interrupts off; every wait also watches ATN, and
; ATN always restarts at 'atn' with a fresh stack.  The bit timing leaves the
; computer some 60-120 cycles per CLK phase.
;
; Files: channel 0 reads (LOAD), channel 1 writes a new program file (SAVE).
; The directory (track 18, chain from 18/1, 8 entries of 32 bytes a block:
; type, track/sector of the first block, 16-byte name padded with $A0, block
; count in bytes 30/31) and the BAM (18/0) are read and written through the
; job queue: job code in $00+n, track/sector in $06+2n/$07+2n, buffer at
; $0300+256*n; 'jobs' ($F2B0) runs them, result $01 = done.
; =============================================================================

LSN     = $80           ; $FF while this drive listens
TLK     = $81           ; $FF while this drive talks
SA      = $82           ; the last secondary address sent to this drive
DEV     = $83           ; own device number
BYTE    = $84           ; the byte moving over the bus
EOI     = $85           ; bit 7: the byte comes / goes with EOI
PEND    = $86           ; bit 7: a byte waits in PBYTE (sent when the next comes)
PBYTE   = $87
SAVX    = $88
SAVY    = $89
LEN     = $8A           ; directory listing: length of the line text
ADDR    = $8B           ; ... address of the next BASIC line (2 bytes)
NUM     = $8D           ; ... line number (2 bytes)
ENT     = $8F           ; offset of a directory entry in its block
FREE    = $90           ; blocks free (2 bytes)
CNT     = $92
TMP     = $93
LAST    = $94           ; index of the last byte used in the block
TRK     = $95
SCT     = $96
MASK    = $97
SIDX    = $98           ; SAVE: next free byte in the data block (0 = full)
SBLK    = $99           ; SAVE: blocks written (2 bytes)
FT      = $9B           ; SAVE: first block of the file
FS      = $9C
SAVING  = $9D           ; bit 7: a SAVE file is open

NAME    = $0200         ; the file name (zero-terminated for the open hook)
BUF     = $0300         ; buffer 0: directory and file blocks
BAM     = $0400         ; buffer 1: the BAM while saving
DBUF    = $0500         ; buffer 2: the data block being saved
LINE    = $0600         ; text of a directory line

* = $C100

; idle2: the idle loop after the drive woke; ATN asserted starts the bus code.
idle2:  lda VIA1
        bpl idle2x
; atn: ATN is asserted; receive the command bytes until it is released.
atn:    sei
        ldx #$ff
        txs
        lda VIA1+1      ; clear the ATN interrupt flag
        lda #$12        ; take over the acknowledge: DATA pulled, CLK free
        sta VIA1
        lda VIA1        ; device number from the jumpers
        lsr
        lsr
        lsr
        lsr
        lsr
        and #3
        ora #8
        sta DEV
atnloop:
        lda VIA1
        bpl atnend      ; ATN released: the commands are over
        and #$04
        bne atnloop     ; the computer still holds CLK
        jsr rxbyte
        jsr command
        jmp atnloop
idle2x: jmp idle

; atnend: go on as talker, as listener, or free the bus and sleep.
atnend: bit TLK
        bpl +
        jmp talk
+       bit LSN
        bmi listen
release:
        lda #0          ; free DATA and CLK, acknowledge off
        sta VIA1
        jmp idle

; listen: receive data bytes until ATN comes.
listen: lda #$02        ; DATA pulled (busy), acknowledge off
        sta VIA1
-       lda VIA1
        bmi atn
        and #$04
        bne -           ; the talker holds CLK: nothing yet
        jsr rxbyte
        jsr store
        jmp -

; command: act on command byte A received under ATN.
!zone command
command:
        cmp #$3F
        bne +
        bit LSN         ; UNLISTEN: finish what was received
        bpl .unl
        jsr endlisten
.unl:   lda #0
        sta LSN
        rts
+       cmp #$5F
        bne +
        lda #0          ; UNTALK
        sta TLK
        rts
+       tax
        and #$E0
        cmp #$20
        beq .listen
        cmp #$40
        beq .talk
        lda LSN         ; a secondary address: only if this drive is addressed
        ora TLK
        beq .done
        stx SA
        txa
        and #$F0
        cmp #$F0
        bne .done
        lda #0          ; OPEN: the name follows
        sta NAMELEN
.done:  rts
.listen:
        ldy #0
        txa
        and #$1F
        cmp DEV
        bne +
        dey
        sty LSN         ; LISTEN to this drive
        ldy #0
        sty TLK
        rts
+       sty LSN         ; LISTEN to another device
        rts
.talk:  ldy #0
        txa
        and #$1F
        cmp DEV
        bne +
        dey
        sty TLK         ; TALK to this drive
        ldy #0
        sty LSN
        rts
+       sty TLK
        rts

; store: data byte A received while listening.
!zone store
store:  ldx SA
        cpx #$61
        bne +
        jmp savebyte
+       cpx #$F0        ; after OPEN: a name byte (at most 40 are kept)
        bcc .done
        ldx NAMELEN
        cpx #40
        bcs .done
        sta NAME,x
        inc NAMELEN
.done:  rts

; endlisten: UNLISTEN after an OPEN (the name is complete) or a CLOSE.
!zone endlisten
endlisten:
        lda SA
        and #$F0
        cmp #$F0
        bne +
        ldx NAMELEN
        lda #0
        sta NAME,x
        jsr openhook    ; the emulator logs the name
        lda SA
        cmp #$F1
        bne .done
        jmp saveopen
+       lda SA
        cmp #$E1
        bne .done
        jmp saveclose
.done:  rts

; -----------------------------------------------------------------------------
; rxbyte: receive a byte from the talker into A (the talker has freed CLK).
; EOI is bit 7 of EOI.  Returns with DATA pulled (byte accepted).
; -----------------------------------------------------------------------------
!zone rxbyte
rxbyte: lda #0
        sta EOI
        lda VIA1
        and #$FD        ; free DATA: ready for data
        sta VIA1
        ldx #0
-       lda VIA1        ; the talker pulls CLK at once ...
        and #$04
        bne .bits
        dex
        bne -
        lda #$80        ; ... unless this is the last byte: answer the EOI
        sta EOI         ; with a DATA pulse
        lda VIA1
        ora #$02
        sta VIA1
        ldy #16
        jsr delay
        and #$FD
        sta VIA1
-       lda VIA1
        and #$04
        beq -
.bits:  ldx #8
.bit:
-       lda VIA1        ; wait for CLK free; DATA in goes to C
        lsr
        and #$02
        bne -
        ror BYTE        ; C = DATA pulled = a 0 bit
-       lda VIA1        ; wait for CLK pulled
        and #$04
        beq -
        dex
        bne .bit
        lda VIA1        ; accepted
        ora #$02
        sta VIA1
        lda BYTE
        eor #$FF
        rts

; -----------------------------------------------------------------------------
; txbyte: send A to the listener, C set = with EOI.  CLK is pulled before and
; after.  ATN at any wait goes to 'atn'.
; -----------------------------------------------------------------------------
!zone txbyte
txbyte: sta BYTE
        ror EOI
        lda #$00        ; free CLK: ready to send
        sta VIA1
-       lda VIA1        ; wait until the listener frees DATA
        bmi .atn
        lsr
        bcs -
        bit EOI
        bpl .go
-       lda VIA1        ; EOI: wait for the listener's DATA pulse
        bmi .atn
        lsr
        bcc -
-       lda VIA1
        bmi .atn
        lsr
        bcs -
.go:    lda #$08        ; pull CLK
        sta VIA1
        ldy #24
        jsr delay
        ldx #8
.bit:   lda #$0A        ; CLK pulled, DATA pulled for a 0 bit ...
        lsr BYTE
        bcc +
        lda #$08        ; ... free for a 1 bit
+       sta VIA1
        and #$02        ; free CLK: the bit is valid
        sta VIA1
        ldy #14
        jsr delay
        ora #$08        ; pull CLK
        sta VIA1
        ldy #24
        jsr delay
        dex
        bne .bit
        lda #$08        ; free DATA, keep CLK
        sta VIA1
-       lda VIA1        ; wait until the listener accepts (pulls DATA)
        bmi .atn
        lsr
        bcc -
        rts
.atn:   jmp atn

; delay: about 5*Y cycles; keeps A and X.
delay:  dey
        bne delay
        rts

; out: send A, holding it back until the next one so that 'flush' can send
; the last with EOI.  Keeps A, X and Y.
!zone out
out:    stx SAVX
        sty SAVY
        bit PEND
        bpl +
        pha
        lda PBYTE
        clc
        jsr txbyte
        pla
+       sta PBYTE
        lda #$80
        sta PEND
        ldx SAVX
        ldy SAVY
        lda PBYTE
        rts

; flush: send the byte held back with EOI, free the bus and sleep.
flush:  lda PBYTE
        sec
        jsr txbyte
        jmp release

; turn: take CLK as talker (the computer has pulled DATA and freed CLK).
turn:   lda #$08
        sta VIA1
        ldy #40
        jsr delay
        lda #0
        sta PEND
        rts

; job: run job A in slot X (track/sector set); C clear if it went well.
job:    sta JOBS,x
        jsr jobs
        lda JOBS,x
        cmp #2
        rts

; readblk: read track A, sector X into buffer 0; C set on error.
readblk:
        sta HDRS
        stx HDRS+1
        ldx #0
        lda #$80
        jmp job

; -----------------------------------------------------------------------------
; talk: TALK on channel 0: the directory for "$", else the named file; a
; missing file sends nothing, which the computer takes as "not found".
; -----------------------------------------------------------------------------
!zone talk
talk:   lda SA
        cmp #$60
        bne .none
        lda NAME
        cmp #'$'
        bne +
        jmp dir
+       jsr find
        bcs .none
        ldx ENT
        lda BUF+1,x
        sta TRK
        lda BUF+2,x
        sta SCT
        jsr turn
.blk:   lda TRK
        ldx SCT
        jsr readblk
        bcs .eof
        ldx #$FF        ; bytes 2-255, or 2 to the index in the link of the
        lda BUF         ; last block
        bne +
        ldx BUF+1
+       stx LAST
        ldy #1
-       cpy LAST
        beq +
        iny
        lda BUF,y
        jsr out
        jmp -
+       lda BUF+1
        sta SCT
        lda BUF
        sta TRK
        bne .blk
.eof:   jmp flush
.none:  jmp release

; find: the directory entry matching NAME (NAMELEN characters; '*' matches
; the rest, '?' one character).  C clear: found at BUF+ENT; C set: not found.
!zone find
find:   lda #18
        ldx #1
.blk:   jsr readblk
        bcs .fail
        lda #2
        sta ENT
.ent:   ldx ENT
        lda BUF,x       ; type 0: an empty entry
        beq .skip
        ldy #0
.cmp:   cpy NAMELEN
        beq .end
        lda NAME,y
        cmp #'*'
        beq .found
        cpy #16
        beq .skip
        cmp #'?'
        beq +
        cmp BUF+3,x
        bne .skip
+       inx
        iny
        bne .cmp
.end:   cpy #16         ; the name ends: so must the entry's
        beq .found
        lda BUF+3,x
        cmp #$A0
        beq .found
.skip:  lda ENT
        clc
        adc #32
        sta ENT
        bcc .ent
        lda BUF
        beq .fail
        ldx BUF+1
        jmp .blk
.fail:  sec
        rts
.found: clc
        rts

; -----------------------------------------------------------------------------
; dir: the directory as a BASIC program at $0401: the disk name and ID as
; line 0, a line per file (its blocks as the line number, quoted name, type),
; and the blocks free.
; -----------------------------------------------------------------------------
!zone dir
dir:    lda #18
        ldx #0
        jsr readblk
        bcc +
        jmp release
+       lda #0          ; blocks free: the BAM counts, track 18 left out
        sta FREE
        sta FREE+1
        ldx #4
-       cpx #$48
        beq +
        lda BUF,x
        clc
        adc FREE
        sta FREE
        bcc +
        inc FREE+1
+       inx
        inx
        inx
        inx
        cpx #$90
        bne -
        lda #$12        ; header: RVS ON, "disk name" id 2A
        sta LINE
        lda #'"'
        sta LINE+1
        sta LINE+18
        ldy #0
-       lda BUF+$90,y
        cmp #$A0
        bne +
        lda #' '
+       sta LINE+2,y
        iny
        cpy #16
        bne -
        lda #' '
        sta LINE+19
        sta LINE+22
        lda BUF+$A2
        sta LINE+20
        lda BUF+$A3
        sta LINE+21
        lda #'2'
        sta LINE+23
        lda #'A'
        sta LINE+24
        lda #25
        sta LEN
        lda #0
        sta NUM
        sta NUM+1
        jsr turn
        lda #$01
        sta ADDR
        jsr out
        lda #$04
        sta ADDR+1
        jsr out
        jsr line
        lda #18
        ldx #1
.blk:   jsr readblk
        bcs .end
        lda #2
        sta ENT
.ent:   ldx ENT
        lda BUF,x
        beq +
        jsr entry
+       lda ENT
        clc
        adc #32
        sta ENT
        bcc .ent
        lda BUF
        beq .end
        ldx BUF+1
        jmp .blk
.end:   ldx #11
-       lda msg_free,x
        sta LINE,x
        dex
        bpl -
        lda #12
        sta LEN
        lda FREE
        sta NUM
        lda FREE+1
        sta NUM+1
        jsr line
        lda #0          ; end of the program
        jsr out
        jsr out
        jmp flush

msg_free:
        !text "BLOCKS FREE."
types:  !text "DELSEQPRGUSRUSR   "

; entry: the line for the entry at BUF+ENT (X = ENT).
!zone entry
entry:  lda BUF+28,x
        sta NUM
        lda BUF+29,x
        sta NUM+1
        lda #' '        ; spaces so that the names line up
        sta LINE
        ldy #1
        ldx NUM+1
        bne .q
        ldx NUM
        cpx #100
        bcs .q
        sta LINE,y
        iny
        cpx #10
        bcs .q
        sta LINE,y
        iny
.q:     lda #'"'
        sta LINE,y
        iny
        ldx ENT
        lda #16
        sta CNT
-       lda BUF+3,x
        cmp #$A0
        beq +
        sta LINE,y
        iny
        inx
        dec CNT
        bne -
+       lda #'"'
        sta LINE,y
        iny
        lda #' '
        ldx CNT
        beq +
-       sta LINE,y
        iny
        dex
        bne -
+       sta LINE,y
        iny
        ldx ENT         ; the type
        lda BUF,x
        and #$0F
        cmp #5
        bcc +
        lda #5
+       sta TMP
        asl
        adc TMP
        tax
        lda types,x
        sta LINE,y
        lda types+1,x
        sta LINE+1,y
        lda types+2,x
        sta LINE+2,y
        iny
        iny
        iny
        sty LEN
        ; the line goes out below

; line: send a BASIC line: link, number NUM, LEN bytes of LINE, 0.
line:   lda LEN
        clc
        adc #5
        adc ADDR
        sta ADDR
        bcc +
        inc ADDR+1
+       lda ADDR
        jsr out
        lda ADDR+1
        jsr out
        lda NUM
        jsr out
        lda NUM+1
        jsr out
        ldy #0
-       cpy LEN
        beq +
        lda LINE,y
        jsr out
        iny
        bne -
+       lda #0
        jmp out

; -----------------------------------------------------------------------------
; SAVE: OPEN on channel 1 reads the BAM and takes a first block, the data
; bytes fill blocks of 254 bytes (each linked to the next one taken), CLOSE
; writes the last block, the BAM and a directory entry in the first free
; slot of the directory's blocks (no new directory block is taken).
; -----------------------------------------------------------------------------
!zone saveopen
saveopen:
        lda #0
        sta SAVING
        lda #18
        sta HDRS+2
        lda #0
        sta HDRS+3
        ldx #1
        lda #$80
        jsr job
        bcs .done
        jsr alloc
        bcs .done
        sta HDRS+4
        stx HDRS+5
        sta FT
        stx FS
        lda #2
        sta SIDX
        lda #1
        sta SBLK
        lda #0
        sta SBLK+1
        lda #$80
        sta SAVING
.done:  rts

!zone savebyte
savebyte:
        bit SAVING
        bpl .done
        ldx SIDX
        bne .put
        pha             ; the block is full: link it to a new one, write it
        jsr alloc
        bcs .full
        sta DBUF
        stx DBUF+1
        ldx #2
        lda #$90
        jsr job
        lda DBUF
        sta HDRS+4
        lda DBUF+1
        sta HDRS+5
        inc SBLK
        bne +
        inc SBLK+1
+       pla
        ldx #2
.put:   sta DBUF,x
        inx
        stx SIDX
.done:  rts
.full:  pla             ; disk full: the rest is dropped
        lda #0
        sta SAVING
        rts

!zone saveclose
saveclose:
        bit SAVING
        bpl .done
        lda #0
        sta SAVING
        sta DBUF        ; the last block: link 0, index of its last byte
        ldx SIDX
        dex
        stx DBUF+1
        ldx #2
        lda #$90
        jsr job
        ldx #1          ; the BAM
        lda #$90
        jsr job
        lda #18
        ldx #1
.blk:   jsr readblk
        bcs .done
        ldx #2
.ent:   lda BUF,x
        beq .free
        txa
        clc
        adc #32
        tax
        bcc .ent
        lda BUF
        beq .done       ; the directory's blocks are full
        ldx BUF+1
        jmp .blk
.free:  lda #$82        ; a closed program file
        sta BUF,x
        lda FT
        sta BUF+1,x
        lda FS
        sta BUF+2,x
        ldy #0
-       lda #$A0
        cpy NAMELEN
        bcs +
        lda NAME,y
+       sta BUF+3,x
        inx
        iny
        cpy #16
        bne -
        lda #0
-       sta BUF+3,x
        inx
        iny
        cpy #25
        bne -
        lda SBLK
        sta BUF+3,x
        lda SBLK+1
        sta BUF+4,x
        ldx #0          ; write the directory block back
        lda #$90
        jmp job
.done:  rts

; alloc: take a free block from the BAM in buffer 1 (track 18 is left to the
; directory).  C clear: A = track, X = sector; C set: the disk is full.
!zone alloc
alloc:  ldx #4
        lda #1
        sta TRK
.trk:   cpx #$48
        beq .next
        lda BAM,x
        beq .next
        dec BAM,x
        ldy #0
        lda #1
        sta MASK
.scan:  lda BAM+1,x
        and MASK
        bne .got
        iny
        asl MASK
        bne .scan
        rol MASK        ; MASK = 1 again (C was set by the last ASL)
        inx
        jmp .scan
.got:   lda BAM+1,x
        eor MASK
        sta BAM+1,x
        tya
        tax
        lda TRK
        clc
        rts
.next:  inx
        inx
        inx
        inx
        inc TRK
        lda TRK
        cmp #36
        bne .trk
        sec
        rts

; ----------------------------------------------------------- file open hook
* = $D7B4
openhook:
        lda NAMELEN     ; trap XI3 logs the file name at $0200, then does this
        rts

; ----------------------------------------------------------------- reset
* = $EA80
reset:  sei
        cld
        ldx #$ff
        txs
        jmp romtest

* = $EAC9
romtest:                ; power-on ROM test: sums the ROM pages $C0-$FF;
        lda #0          ; trap XI1 skips it and goes on at $EAEA
        tay
        ldx #$c0
        stx $01
        sty $00
-       clc
        adc ($00),y
        iny
        bne -
        inc $01
        bne -
        jmp init

* = $EAEA
init:   lda #$1a        ; VIA1 first, so that ATN is answered at once: DATA out,
        sta VIA1+2      ; CLK out and ATN acknowledge are outputs
        lda #0          ; release DATA and CLK
        sta VIA1
        tax             ; clear the zero page (the job queue)
-       sta $00,x
        inx
        bne -
        lda #$82        ; VIA1: interrupt on ATN (CA1)
        sta VIA1+14
        lda #$40        ; VIA2: timer 1 free-running
        sta VIA2+11
        lda #<15000     ; every 15000 cycles
        sta VIA2+4
        lda #>15000
        sta VIA2+5
        lda #$c0        ; VIA2: interrupt on timer 1
        sta VIA2+14
        jmp idle

; ------------------------------------------------------------- idle loop
* = $EBFF
idle:   cli             ; trap XI2: CLI, then the drive sleeps
        jmp idle2       ; woken: ATN asserted? (see SERIAL BUS)

; ------------------------------------------------------------- job loop
* = $F2B0
jobs:   tsx             ; trap XI0 with a disk: runs the jobs, then $FAC6
        ldx #4
-       lda JOBS,x      ; no disk: a queued job ends with error $0F
        bpl +
        lda #$0f
        sta JOBS,x
+       dex
        bpl -
        jmp jobsdone

* = $F58C
sync:   bit VIA2        ; wait for a SYNC mark (trap XI4 does it and goes on
        bmi sync        ; at $F594)
        lda VIA2+1      ; clear the byte latch
* = $F594
        clv
        rts

* = $F5A3
wsync:  lda #$ff        ; write five SYNC bytes (trap XI5 goes on at $F5B1)
        sta VIA2+1
        ldx #5
-       bvc -
        clv
        dex
        bne -
* = $F5B1
        rts

* = $FAC6
jobsdone:
        rts

* = $FCB1
wgap1:  bvc wgap1       ; write gap bytes until Y runs out (trap XI6 goes on
        clv             ; 11 bytes on)
        lda #$55
        sta VIA2+1
        dey
        bne wgap1
        rts

* = $FCDC
wgap2:  bvc wgap2       ; the same for the second gap (trap XI6)
        clv
        lda #$55
        sta VIA2+1
        dey
        bne wgap2
        rts

; ------------------------------------------------------------- interrupts
* = $FE00
irq:    pha
        txa
        pha
        tya
        pha
        lda VIA1+13     ; ATN asserted?
        and #$02
        beq +
        lda VIA1+1      ; reading port A clears the flag
+       lda VIA2+13     ; timer 1 ran out?
        and #$40
        beq +
        lda VIA2+4      ; reading the counter clears the flag
        jsr jobs
+       pla
        tay
        pla
        tax
        pla
nmi:    rti

* = $FFFA
        !word nmi, reset, irq
